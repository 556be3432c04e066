/*
 * Runs one radio playlist screen. It drives a bound AudioService and mirrors the service's state
 * in the title, the time, the play and pause buttons and the track list. onCreate builds the
 * playlist from resource arrays, or asks the PlaylistManager service to load or expand it. onStart
 * binds the service and registers local broadcast receivers, and audioConnection reconciles this
 * screen's playlist with the service's and may start auto-play. Those receivers keep the views in
 * step until onStop saves the playlist, unbinds and unregisters. Setting a sound and showing track
 * info run as multi-step flows that keep their progress in the pending* and trackInfo* fields
 * between dialogs, permission callbacks and background tasks.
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
 * Classe représentant une radio en cours d'utilisation
 */
public class Shoutcastradio_1614009865_f459b1388b extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Handed to cacheService.mergeAndLoad when the cache service connects.
     */
    private final static String CACHE_FILENAME = "Shoutcastradio_1614009865_f459b1388b_cache.dat";
    /**
     * Sent as the FILENAME extra in every load, save and expand request to the playlist manager,
     * and to createLoadIntent for the download-then-play flow.
     */
    private final static String PLAYLIST_FILENAME = "Shoutcastradio_1614009865_f459b1388b_playlist.json";
    private static boolean autoRefreshEnabled = true;
    private int controlsBackgroundColor;
    /**
     * Static, so every instance shares one ad policy; shouldShowAds asks it with the key "none".
     */
    private static AndromoActivity.AdHelper adPolicy = new AndromoActivity.AdHelper();
    /**
     * Holds the last text given to setTrackTitle, even when no title view exists, so the title
     * survives recreation through the saved state and can be compared against the no_track string.
     */
    private String statusText;
    private LocalBroadcastManager broadcastManager;
    // Views
    protected RecyclerView recyclerView;
    /**
     * Used both to restore the saved scroll position and to read the first fully visible row when
     * saving it.
     */
    protected LinearLayoutManager layoutManager;
    // Player service
    private AudioService audioService;
    /**
     * Created and registered in onStart, unregistered and set to null in onStop, so at most one
     * receiver instance is registered at a time.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * serviceBindRequested stops onStart and playTrack from binding a second time while a bind is
     * pending and onServiceConnected has not yet arrived. onStop clears both flags after
     * unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    // Cache service
    private AudioCacheService cacheService;
    /**
     * Toggled only by the cacheConnection callbacks.
     */
    private boolean cacheServiceBound;
    // Set ringtone
    private SetRingtoneReceiver ringtoneReceiver;
    // Playlist manager
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the track types require the playlist manager to expand the list. It gates the
     * refresh menu action, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first service connection or playlist refresh starts track 0. onCreate sets it
     * to false, and every path that consumes it clears it again.
     */
    private boolean playlistAutoStart;
    private Playlist playlist;
    private PlaylistLoader nowPlayingTask;

    /**
     * Set true by onRetainCustomNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingInstance;
	// Refresh action view progress
	private MenuItem refreshMenuItem;
	/**
	 * Records that progress was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can start it once the item is created. The value is saved across
	 * recreation.
	 */
	private boolean progressRunning;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean refreshActionNeeded;
	// Track information dialog
	boolean showingTrackInfo;
	/**
	 * The track views are looked up lazily and set to null in onStop, so the next lookup finds the
	 * views of the current layout.
	 */
	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	/**
	 * The trackInfo* values hold the text of dialog 2 so that onPrepareDialog can fill it again
	 * after recreation. trackInfoItem is the item whose info dialog 3 is currently fetching.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;

    /**
     * Both stay at -1 when no sound-setting flow is pending. They are set when a permission
     * request starts and reset when it completes, is refused or is cancelled.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Stays -1 until onCreate takes the default index from TrackLabels. It only picks the fallback
     * label used in share text.
     */
    int currentIndex = -1;

	private CacheSyncTask cacheSyncTask;

	// Custom color, change with a call to applyThemeColor()
	private int toolbarColor = -536870913;
	/**
	 * Derived from toolbarColor by applyThemeColor, through the toolbar theme's secondary color
	 * when the theme attribute exists.
	 */
	private int toolbarAccentColor = -536870913;

	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean contextShareEnabled = true;
	private boolean optionsShareEnabled = true;
	private boolean timeViewVisible = false;
	private final Handler handler = new Handler();
	/**
	 * Taken from the default display in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Read from the "AutoPlayTrack" intent extra only on a fresh start, so recreation does not
	 * replay it. It is reset to -1 once consumed by the service connection or by
	 * refreshPlaylistView.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Volatile because it is read from callbacks. isNewBadHtml compares stream URIs against it,
	 * and it is saved and restored under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * The running info fetch. It is cancelled when dialog 3 is cancelled and in onDestroy, and
	 * cleared by showTrackInfo when a result arrives.
	 */
	TrackInfoTask trackInfoTask;

    private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name, final IBinder service) {
            // The service comes out of the binder's reference; the later null checks on
            // audioService cover a reference that yields null.
            ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;
			isRadioPlayer();
			updatePlaybackUi();
			// When the service is already paused on this playlist, the time view starts blinking
			// straight away, so a paused state is visible right after rebinding.
			if(audioService != null && isPlayingThisPlaylist() &&
					AudioService.PlaybackState.Paused == audioService.getPlaybackState()) {
				stopBlink();
			}
			// Reconciliation: if the service already holds a non-empty list with the same tracks,
			// this screen adopts the service's instance so the current index and shuffle order
			// match. Otherwise this screen's playlist is pushed to the service.
			if(playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if(servicePlaylist != null && servicePlaylist.size() != 0) {
					if(playlist.isSameAs(servicePlaylist)) {
						// If the playlists are the same except possibly for
						// the shuffle order, use the service's playlist
						playlist = servicePlaylist;
						// playerType is set to 3 on every path that hands a playlist to the
						// service. The same value travels as the PLAYER_TYPE extra in the play
						// intents.
						audioService.playerType = 3;
						audioService.setAutoPlay(isCacheEnabled());
						isCacheEnabled();
						PlaylistAdapter adapter =
							(PlaylistAdapter)recyclerView.getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					// Send the active playlist to the service
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(isCacheEnabled());
				}
				isCacheEnabled();
				// A requested auto-play track takes priority over playlistAutoStart. Both are
				// cleared so a later reconnection does not start playback again, and the return
				// skips the track-0 start.
				if(autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playlistAutoStart = false;
					return;
				}
				if(playlistAutoStart) {
					playTrack(0);
					playlistAutoStart = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			serviceBound = false;
		}
	};

    private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName name, final IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			cacheService = (AudioCacheService) binder.serviceReference.get();
			cacheServiceBound = true;
			// The current name is set before the merge so the merge works on the named cache.
			cacheService.setCurrentName("audio_cache.dat");
			cacheService.mergeAndLoad(CACHE_FILENAME);
			isCacheEnabled();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {
			cacheServiceBound = false;
			nowPlayingTask = null;
			isCacheEnabled();
		}
	};

	// Makes the current time blink while playback is paused
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		// Each tick applies the previous visibility and then flips the flag, so the time view
		// alternates. For example, a false flag hides the view and sets the flag to true, so the
		// next tick shows the view again.
		@Override
		public final void run() {
			if(currentTimeView == null) {
				return;
			}
			currentTimeView.setVisibility(timeViewVisible ? View.VISIBLE : View.INVISIBLE);
			timeViewVisible = !timeViewVisible;
		}
	});

	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if(audioService == null) {
				return;
			}
			int time;
			if(seekBar != null) {
				time = audioService.getCurrentPosition();
				if(time != -1) {
					seekBar.setProgress(time);
					setTimeText(TimeFormatter.format(time));
				}
				else {
					seekBar.setProgress(time);
					setTimeText("0:00");
				}
				if(audioService.isPlaying()) {
					seekBar.postDelayed(this, 1000);
				}
			}
			else {
				// Without a seek bar the chain is posted on the time view instead, which
				// setTimeText has looked up just before.
				isRadioPlayer();
				time = audioService.getCurrentPosition();
				if(time != -1) {
					setTimeText(TimeFormatter.format(time));
				}
				else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying()) {
					currentTimeView.postDelayed(this, 1000);
				}
			}
		}
	};

	// Fixed player configuration flags
	private static boolean isPodcastPlayer() {
		// These four methods return constants: this screen is a radio player that shows
		// now-playing text, is not a podcast player and has caching off. Because isCacheEnabled is
		// false, every setAutoPlay(isCacheEnabled()) call passes false.
		return false;
	}

	private static boolean isRadioPlayer() {
		return true;
	}

	private static boolean showsNowPlayingText() {
		return true;
	}

	private static boolean isCacheEnabled() {
		return false;
	}

	// Called by the track info callbacks
	static void showStreamInfo(Shoutcastradio_1614009865_f459b1388b activity, AudioItem item,
			ShoutcastInfo info) {
		// Static entry point for the info callback classes. showTrackInfo posts its work to the
		// handler, so callers on other threads do not touch views directly.
		activity.showTrackInfo(item, info);
	}

	/**
	 * Negative positions are ignored; any other position goes to playTrack.
	 */
	@Override
	public final void onTrackClick(final int index) {
		if(index < 0) {
			return;
		}
		playTrack(index);
		String eventName = getEventName();
		String radio = getString(R.string.Shoutcastradio_1614009865_f459b1388b_activity_title);
	}

	/**
	 * Acts only when the service is bound and plays this playlist. The title is set only when
	 * trackTitleView is null, which playTrack and onStop arrange. Pending progress updates are
	 * removed before one is scheduled, so a single polling chain runs.
	 */
	private void updatePlaybackUi() {
		if(audioService != null && isPlayingThisPlaylist()) {
			if(audioService.hasCurrentTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getCurrentPosition();
				if(pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				}
				else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Play and pause are shown one at a time. Pause appears only when playing is true and the
	 * service holds this playlist, so a service playing another list leaves the play button
	 * visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			if(showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(showPause) {
				pauseButton.setVisibility(View.VISIBLE);
				return;
			}
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes a freshly loaded list to the service while keeping the service's position. If the
	 * service's list matches the field, only the playback state is copied. If it differs and has
	 * different tracks, the method returns without pushing anything. Otherwise the current item is
	 * located again.
	 */
	private void mergePlaylist(Playlist playlist) {
		if(audioService == null || playlist == null) {
			return;
		}
		Playlist oldPlaylist = audioService.getPlaylist();
		if(oldPlaylist != null) {
			Playlist.ensureInitialized();
			if(!oldPlaylist.isEqualTo((Object) this.playlist)) {
				if(!oldPlaylist.isSameAs(playlist)) {
					// Old was stopped; use new playlist as is
					return;
				}
				// The old index is reused only if it still points at the service's current item.
				// Otherwise the item is searched for in the new list, first by item and then by
				// URI. For example, if the service plays the track now at position 2 of the new
				// list, the new list's current index becomes 2.
				int originalIndex = oldPlaylist.getCurrentIndex();
				if(originalIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(originalIndex),
						audioService.getCurrentItem())) {
					AudioItem item = audioService.getCurrentItem();
					if(item != null) {
						originalIndex = playlist.indexOf(item);
						if(originalIndex == -1) {
							originalIndex = playlist.indexOfUri(item.uri);
						}
					}
					else {
						originalIndex = -1;
					}
				}
				// An index of -1, or one outside the new list, leaves the new list's current index
				// unchanged.
				if(playlist.isValidIndex(originalIndex)) {
					playlist.setCurrentIndex(originalIndex);
				}
			}
			playlist.playbackState = audioService.getPlaybackState();
		}
		audioService.setPlaylist(playlist);
		audioService.playerType = 3;
	}

	/**
	 * Starts titleBlinker, which makes the time view alternate; it is called when playback is
	 * paused.
	 */
	private void stopBlink() {
		if(titleBlinker != null) {
			titleBlinker.start();
		}
	}

	/**
	 * Stops the blinking and forces the view visible, so it is never left hidden partway through a
	 * blink.
	 */
	private void showTimeView() {
		if(titleBlinker == null || currentTimeView == null) {
			return;
		}
		titleBlinker.stop();
		currentTimeView.setVisibility(View.VISIBLE);
	}

	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Looks the view up lazily; it does nothing if the layout has no time view.
	 */
	private void setTimeText(String time) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Returns false when the cache service is missing or the name is null or empty. Otherwise it
	 * resolves the path through the cache service and checks that the file exists.
	 */
	private boolean isCacheFilePresent(String localFilename) {
		if(cacheService == null ||
				localFilename == null ||
				localFilename.length() <= 0) {
			return false;
		}
		String filepath = cacheService.getFilePath(localFilename);
		File file = new File(filepath);
		return file.exists();
	}

	/**
	 * A color of -1 means "derive it from the toolbar theme's foreground". If the toolbar_theme
	 * attribute resolves to 0, toolbarColor keeps its previous value. The result tints the play,
	 * pause and stop buttons and colors the title and time text.
	 */
	private void applyThemeColor(int color) {
		if(color == -1) {
			int styleId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if(styleId != 0) {
				color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, styleId));
				toolbarColor = color;
			}
		}
		else {
			toolbarColor = color;
		}
		toolbarAccentColor = toolbarColor;
		// The accent defaults to toolbarColor and is replaced by the theme's secondary color only
		// when the theme attribute exists.
		int styleId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if(styleId != 0) {
			toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, styleId), toolbarColor);
		}
		ImageView button = (ImageView)findViewById(R.id.play);
		if(button != null) {
			button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		button = (ImageView)findViewById(R.id.pause);
		if(button != null) {
			button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
		TextView view = (TextView) findViewById(R.id.track_title);
		if(view != null) {
			view.setTextColor(toolbarColor);
		}
		view = (TextView) findViewById(R.id.time_current);
		if(view != null) {
			view.setTextColor(toolbarColor);
		}
		button = (ImageView)findViewById(R.id.stop);
		if(button != null) {
			button.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setTrackTitle(String title) {
		// statusText is stored before the view lookup, so the text is kept even when the layout
		// has no title view.
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Plays a single Audio File
	 */
	private void playTrack(int index) {
		// The index is set before the playlist is copied to the service, so the copy carries the
		// new current index. The item comes from the adapter, so refreshPlaylistView must have run
		// and the service must be connected; otherwise only the local index changes.
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = ((PlaylistAdapter)recyclerView.getAdapter());
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if(item != null && audioService != null) {
			// Copy the updated playlist to audio service
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			// Starting the service with the play action and TRACK_INDEX keeps playback running
			// independently of the binding.
			Intent intent =
				new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
			startService(intent);
			// Setting the view to null makes updatePlaybackUi write the now-playing title again.
			trackTitleView = null;
			// When the service is not bound yet, the UI update is left to onServiceConnected,
			// which runs after the bind completes.
			if(!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Applies the mode to both this screen's list and the service's list, then persists the enum
	 * name under PLAYLIST_MODE in the shared mode preferences. Callers pass null text to skip the
	 * toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
		if(playlist != null) {
			playlist.shuffleMode = mode;
		}
		Playlist list =
			audioService != null ? audioService.getPlaylist() : null;
		if(list != null) {
			list.shuffleMode = mode;
		}
		// Save mode to persistent storage
		SharedPreferences sharedPref = getModePreferences();
		if(sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the local list, and persists the enum name under
	 * REPEAT_MODE. The toast appears only for non-empty text.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.repeatMode = mode;
		}
		// Save mode to persistent storage
		SharedPreferences sharedPref = getModePreferences();
		if(sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The same click listener is given to both buttons, so the listener must switch on the button
	 * it receives.
	 */
	private void showMessageDialog(String message,
		DialogInterface.OnClickListener onClickListener,
		DialogInterface.OnCancelListener onCancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.a(onClickListener)
			.b(onClickListener)
			.setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Returns false for a null code or one equal to lastBadHtml; any other code returns true.
	 */
	private boolean isNewBadHtml(String code) {
		return code != null && !code.equals(lastBadHtml);
	}

	/**
	 * From API 23 on, changing system sounds needs the write-settings grant. Earlier versions
	 * always return true.
	 */
	private boolean canWriteSettings() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Reuses one Toast instance, so repeated taps replace the text instead of queueing new toasts.
	 */
	private void showToast(String toastText) {
		if(toastText == null || toastText.length() <= 0) {
			return;
		}
		if(toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if(toast != null) {
			toast.setText(toastText);
			toast.show();
		}
	}

	// type is the context menu group: 1 ringtone, 2 notification, 3 alarm
	private void requestStorageAndSetSound(int type, int position) {
		// The pending values are stored first because the permission callbacks and the rationale
		// dialog finish this flow later. type is the context menu group: 1 ringtone, 2
		// notification, 3 alarm.
		pendingRingtoneType = type;
		pendingTrackIndex = position;
		if(ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener onClickListener;
				DialogInterface.OnCancelListener onCancelListener;
				String message =
					getString(R.string.file_save_permission_request);
				onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dlg, final int btn) {
						switch(btn) {
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is the pending type, so
								// onRequestPermissionsResult's cases 1 to 3 map straight back to
								// the sound type.
								ActivityCompat.requestPermissions(
									Shoutcastradio_1614009865_f459b1388b.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingRingtoneType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				onCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dlg) {
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				};
				showMessageDialog(message, onClickListener, onCancelListener);
				return;
			}
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					type);
			return;
		}
		// With storage already granted, the type is mapped to its RingtoneManager constant and the
		// pending state is cleared. For example, type 2 becomes TYPE_NOTIFICATION.
		switch(type) {
			case 1:
				setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Shows a rationale dialog. The positive button opens the system write-settings screen for
	 * this package with request code 50, and onActivityResult resumes the flow with the pending
	 * values. The negative button and cancel clear them.
	 */
	private void requestWriteSettingsPermission(int type, int position) {
		pendingRingtoneType = type;
		pendingTrackIndex = position;
		DialogInterface.OnClickListener onClickListener;
		DialogInterface.OnCancelListener onCancelListener;
		String message =
			getString(R.string.write_settings_permission_request);
		onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dlg, final int btn) {
				switch(btn) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		};
		onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dlg) {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		};
		showMessageDialog(message, onClickListener, onCancelListener);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index with an item,
	 * not a live stream, and telephony for ringtones. Only then is SetRingtoneService given the
	 * item, the playlist's asset folder and the sound type.
	 */
	private void setTrackAsSound(int position, int type) {
		if(!isExternalStorageMounted()) {
			String toastText = getString(R.string.unable_to_set_no_external_storage,
				getSoundTypeLabel(type));
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item;
		if(playlist != null) {
			item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if(item != null) {
				if(item.type.isLiveStream()) {
					String toastText;
					toastText = getString(R.string.unable_to_set_live_stream,
						getSoundTypeLabel(type));
					Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
					return;
				}
				if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				}
				else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accepts only the three RingtoneManager types used here; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(final int type) {
		int resId;
		switch(type) {
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(resId);
	}

	/**
	 * Always yields "radio_event".
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Builds "title (album, year, artist)" and leaves out empty parts, then appends a shareable
	 * URI after a space. For example, title "Song", album "A", no year and artist "B" give "Song
	 * (A, B)". With no title the URI alone is used, and with a null item the listening_to string
	 * gets an empty argument.
	 */
	private String formatListeningTo(AudioItem item) {
		String listeningTo = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String year = item.year;
				String artist = item.artist;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				if (hasAlbum || hasYear || hasArtist) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += (", " + year);
						}
						if (hasArtist) {
							title += (", " + artist);
						}
					}
					else {
						if (hasYear) {
							title += year;
							if (hasArtist) {
								title += (", " + artist);
							}
						}
						else {
							if (hasArtist) {
								title += artist;
							}
						}
					}
					title += ")";
				}
				if (item.hasShareableUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				listeningTo = title;
			}
			else {
				title = item.uri;
				if (title != null && title.length() > 0) {
					listeningTo = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, listeningTo);
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file. maxAgeMillis is the age
	 * limit passed with it; onCreate passes 0 when restoring dialog state.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.LOAD",
				null, Shoutcastradio_1614009865_f459b1388b.this, Shoutcastradio_1614009865_f459b1388b_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Clears the task and the item first, which marks the fetch as finished. The dialog work is
	 * posted to the handler, which belongs to the thread that constructed the activity, so
	 * background callbacks can call this.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					String itemDesc;
					// Dialog 3 is the progress dialog of the fetch; it is removed before dialog 2
					// opens.
					removeDialog(3);
		        	// With no info, or the ShoutcastInfo.empty() sentinel compared by identity,
		        	// only the item title is shown. Otherwise the stream's song title follows
		        	// after two line separators, and a block of status, listener and bitrate lines
		        	// fills the stream section.
		        	if (info == null || info == ShoutcastInfo.empty()) {
						trackInfoTitle = item.title;
						itemDesc = "";
					}
					else {
						String lineSep = System.getProperty("line.separator");
						trackInfoTitle = info.getSongTitle().length() > 0 ?
								item.title + lineSep + lineSep + info.getSongTitle()
								: item.title;
		        		itemDesc = getString(info.streamStatus != 0 ?
							R.string.metadata_status_online : R.string.metadata_status_offline)
							+ lineSep +
							getString(R.string.metadata_current_listeners, info.currentListeners,
								info.uniqueListeners)
							+ lineSep +
							getString(R.string.metadata_peak_listeners, info.peakListeners)
							+ lineSep +
							getString(R.string.metadata_max_listeners, info.maxListeners)
							+ lineSep +
							getString(R.string.metadata_bitrate, info.bitrate);
					}
					trackInfoShoutcast = itemDesc;
			        trackInfoArtist = "";
			        trackInfoAlbum = "";
			        trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * The playlist is handed over through the manager's static current playlist before the SAVE
	 * intent starts, so the manager's SAVE action has it to read.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.SAVE",
			null, Shoutcastradio_1614009865_f459b1388b.this, Shoutcastradio_1614009865_f459b1388b_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1614009865_f459b1388b_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The item id carries the track position added by onCreateTrackContextMenu, and the group
	 * picks the action. An item id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		final int groupItemId = menuItem.getItemId();
		if(-1 == groupItemId) {
			return super.onContextItemSelected(menuItem);
		}
		final int groupId = menuItem.getGroupId();
		// Group 6 opens the progress dialog; onPrepareDialog then starts fetching info for the
		// stored item.
		if(groupId == 6) {
			if(playlist != null) {
				AudioItem item = playlist.getItem(groupItemId);
				if(item != null) {
					trackInfoItem = item;
					showDialog(3);
				}
			}
			return true;
		}
		Intent intent = null;
		AudioItem item;
		boolean logEvent = false;
		switch(groupId) {
			// Groups 1 to 3 are gated by flags that start false and are never set to true in this
			// class, so these branches have no effect here.
			case 1:
				if(ringtoneMenuEnabled) {
					if(canWriteSettings()) {
						requestStorageAndSetSound(1, groupItemId);
					}
					else {
						requestWriteSettingsPermission(1, groupItemId);
					}
				}
				break;
			case 2:
				if(notificationMenuEnabled) {
					if(canWriteSettings()) {
						requestStorageAndSetSound(2, groupItemId);
					}
					else {
						requestWriteSettingsPermission(2, groupItemId);
					}
				}
				break;
			case 3:
				if(alarmMenuEnabled) {
					if(canWriteSettings()) {
						requestStorageAndSetSound(3, groupItemId);
					}
					else {
						requestWriteSettingsPermission(3, groupItemId);
					}
				}
				break;
			case 4:
				if(contextShareEnabled) {
					if(playlist != null) {
						item = playlist.getItem(groupItemId);
						if(item != null) {
							String listening = formatListeningTo(item);
							if(listening.length() == 0) {
								listening = getString(R.string.listening_to,
									TrackLabels.getLabel(this, currentIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listening);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Group 11 downloads a track and then plays it. A PendingIntent for the play action,
			// carrying the track index, player type, playlist id, manager prefix, title and a
			// pending playlist load intent, is given to the cache service, or sent with a DOWNLOAD
			// intent when that service is not bound. Fresh request codes from IdGenerator keep
			// each PendingIntent distinct.
			case 11:
				if(playlist != null) {
					item = playlist.getItem(groupItemId);
					if(item != null && item.isDownloadable() && !item.type.isLiveStream()) {
						int requestCode = IdGenerator.next();
						String title = item.title;
						Intent serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
							null, this, AudioService.class);
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", groupItemId);
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						if(playlist != null) {
							serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
								playlist.id);
						}
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getPrefix());
						if(title != null && !title.isEmpty()) {
							serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
						}
						Intent requestPlaylistIntent =
							Shoutcastradio_1614009865_f459b1388b_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, IdGenerator.next(), requestPlaylistIntent, 0));
						PendingIntent intentToSend = PendingIntent.getService(this,
							requestCode, serviceIntent, 0);
						if(intentToSend != null) {
							if(cacheService != null) {
								cacheService.startDownload(item.uri, false, true, intentToSend);
							}
							else {
								intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", intentToSend);
								startService(intent);
							}
							logEvent = true;
						}
						else {
							Toast.makeText(Shoutcastradio_1614009865_f459b1388b.this,
								R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Group 12 only downloads. Live streams and items that cannot be downloaded are
			// skipped, and the DOWNLOAD intent asks for no autoplay.
			case 12:
				if(playlist != null) {
					item = playlist.getItem(groupItemId);
					if(item != null && item.isDownloadable() && !item.type.isLiveStream()) {
						if(cacheService == null) {
							intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							startService(intent);
						}
						else {
							cacheService.download(item.uri);
						}
					}
				}
				break;
			case 13:
				if(playlist != null && cacheService != null) {
					item = playlist.getItem(groupItemId);
					if(item != null) {
						cacheService.cancelDownload(item.uri);
					}
				}
				break;
			case 14:
			case 15:
				playTrack(groupItemId);
				logEvent = true;
				break;
			// Groups 16 and 17 pause or stop only when the service holds this list and the item is
			// its current track; for any other row they do nothing.
			case 16:
				if(audioService != null && playlist != null) {
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(groupItemId)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(),
							null, Shoutcastradio_1614009865_f459b1388b.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if(audioService != null && playlist != null) {
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(groupItemId)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(),
							null, Shoutcastradio_1614009865_f459b1388b.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Group 18 resets the saved progress to 0 and stops playback first if the item is the
			// current track. The list is redrawn only when the cache was changed.
			case 18:
				if(audioService != null && playlist != null) {
					boolean cacheChanged = false;
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(groupItemId)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback(); // Stop playback
						if(cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(groupItemId), 0);
						}
						cacheChanged = true;
					}
					else if(cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(groupItemId), 0);
						cacheChanged = true;
					}
					if(cacheChanged) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Group 19 deletes the cached file, directly through the bound cache service or
			// through a DELETE intent when it is not bound.
			case 19:
                if(playlist != null) {
                    item = playlist.getItem(groupItemId);
                    if(item != null) {
                        if(cacheService == null) {
                            intent =
                                    new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                                    item.uri);
                            startService(intent);
                        }
                        else {
                            cacheService.delete(item.uri);
                        }
                    }
                }
				break;
	        default:
	            return super.onContextItemSelected(menuItem);
		}
		if(logEvent) {
			String eventName = getEventName();
			String radio = getString(R.string.Shoutcastradio_1614009865_f459b1388b_activity_title);
		}
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The player controls are inflated into the ViewStub before the buttons are looked up,
		// because the buttons live in the inflated layout.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1614009865_f459b1388b_activity_title);
		// Inflate the audio controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
		    stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
	    layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if(currentIndex == -1) {
			currentIndex = TrackLabels.getDefaultIndex(this);
		}
		boolean useCachedData = false;
        if(savedInstanceState != null) {
			// A restored instance whose info dialog was open or was fetching counts as using
			// cached data, which later makes the playlist load accept any age.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			useCachedData = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			useCachedData = useCachedData || trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		Intent intent = getIntent();
		// Only a fresh start reads the auto-play request, so rotation does not trigger playback
		// again.
		if(intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		playlistAutoStart = false;
		// When the manager is idle, an expandable list is requested from the manager and a fixed
		// list is built here from four resource arrays. When the manager is busy, no new request
		// is made.
		if(!Shoutcastradio_1614009865_f459b1388b_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1614009865_f459b1388b_track_types,
					R.array.Shoutcastradio_1614009865_f459b1388b_track_files);
			if(playlistExpandable) {
				refreshActionNeeded = true;
				// Without restored dialog state the saved list may be at most 86,400,000 ms old,
				// which is 24 hours. With restored state 0 is passed.
				requestPlaylistLoad(!showingTrackInfo && !useCachedData ? 86400000L : 0L);
			}
			else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614009865_f459b1388b/radio_playlist_126";
				Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this,
						R.array.Shoutcastradio_1614009865_f459b1388b_track_files,
						R.array.Shoutcastradio_1614009865_f459b1388b_track_titles,
						R.array.Shoutcastradio_1614009865_f459b1388b_track_descriptions,
						R.array.Shoutcastradio_1614009865_f459b1388b_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = getPlaylistShuffleMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.ownerClassName = getClass().getName();
				playlist = tracksBuilder.build();
				refreshPlaylistView();
			}
		}
		else {
			// On a fresh start the expandable flag is recomputed and decides whether the refresh
			// action appears. A restored instance keeps its saved values.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1614009865_f459b1388b_track_types,
						R.array.Shoutcastradio_1614009865_f459b1388b_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			// If the manager is already expanding, progress starts now and PLAYLIST_EXPANDED or an
			// expansion error will stop it.
			if(Shoutcastradio_1614009865_f459b1388b_PlaylistManager.isExpanding(this)) {
				startProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }
		// Initialize
		applyThemeColor(-1);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614009865_f459b1388b_activity_title);
	}

	@Override
	protected final String getActivityTypeName() {
		return "Radio";
	}

	@Override
	protected final boolean shouldShowAds() {
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A color of -1 leaves the controls background unchanged; the toolbar color always goes
	 * through applyThemeColor.
	 */
	@Override
	protected final void applyToolbarColors(final int color, final int toolbarColor) {
		if(color != -1) {
			controlsBackgroundColor = color;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if(layout != null) {
				layout.setBackgroundColor(controlsBackgroundColor);
			}
		}
		applyThemeColor(toolbarColor);
	}

	/**
	 * Every action except prev and next needs a connected service and does nothing without it.
	 * Play sends the current playlist and its current index, or 0 when there is no playlist.
	 */
	@Override
	public void onClick(final View view) {
		if(view == null) {
			return;
		}
		Intent intent;
		switch(view.getId()) {
			case R.id.play:
				if(audioService != null) {
					// Copy the updated playlist to audio service
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
					int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
						currentIndex);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(intent);
					String eventName = getEventName();
					String radio = getString(R.string.Shoutcastradio_1614009865_f459b1388b_activity_title);
				}
				break;
			case R.id.pause:
				if(audioService != null) {
					intent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if(audioService != null) {
					intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// When the service plays this list, the service moves. Otherwise only the local cursor
			// moves and the list is redrawn to show it.
			case R.id.prev:
				if(isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if(playlist != null) {
						playlist.moveToPrevious();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if(isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if(playlist != null) {
						playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle:
				if(getPlaylistShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each
				// step.
				switch(repeatMode) {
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
				break;
		}
	}

    /**
     * True only when the service is bound, a playlist exists and the service holds the same
     * tracks.
     */
    private boolean isPlayingThisPlaylist() {
		return audioService != null &&
			playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so only a device that reports
	 * PHONE_TYPE_NONE is treated as having none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telManager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		return telManager == null || telManager.getPhoneType() !=
				TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// 50 is the request code of the write-settings screen. If the grant now holds, the storage
		// step continues with the pending values; otherwise they are cleared.
		if(requestCode == 50) {
			if(canWriteSettings()) {
				if(pendingRingtoneType != -1 && pendingTrackIndex != -1) {
					requestStorageAndSetSound(pendingRingtoneType, pendingTrackIndex);
				}
			}
			else {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(
			Environment.getExternalStorageState());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /**
     * Cancels any running info fetch so its callback no longer reaches this instance.
     */
    @Override
	public void onDestroy() {
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

    @Override
    public void onPause() {
        // Saves the scroll position on every pause, so refreshPlaylistView can restore it later.
        super.onPause();
		saveListScroll();
		retainingInstance = false;
	}

	/**
	 * Each item is added with the track position as its id, which onContextItemSelected reads
	 * back. An invalid position produces an empty menu.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		// If we know the position of the current item, set the group header
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0,
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if(notificationMenuEnabled) {
				menu.add(2, position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if(alarmMenuEnabled) {
				menu.add(3, position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if(contextShareEnabled) {
				menu.add(4, position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is forced into the toolbar with its icon only when sharing is enabled;
		// otherwise it is removed.
		if(optionsShareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only when needed. If progress was requested before the item
		// existed, it starts now.
		if(refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressRunning) {
				startProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
    	Intent intent;
        int itemId = menuItem.getItemId();
 		switch(itemId) {
			case R.id.stop:
				if(audioService != null) {
					Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent1);
				}
				return true;
			// Repeat choices need a playlist. Without one they fall through to the superclass,
			// while the shuffle choices always apply and fall through too.
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					return true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					return true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					return true;
				}
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			// Share text comes from the service's now-playing text (excluding the no_track string)
			// plus a shareable URI, or else from the playlist's current item. If it is still
			// empty, it falls back to the default track label.
			case R.id.share:
				String listening = "";
				if(audioService != null && audioService.hasCurrentTrack()) {
					String itemTitle = audioService.getNowPlayingText();
					if(itemTitle != null && itemTitle.length() > 0 &&
							!itemTitle.equals(getString(R.string.no_track))) {
						listening = getString(R.string.listening_to, itemTitle);
					}
					AudioItem item = audioService.getCurrentItem();
					if(item != null && item.hasShareableUri()) {
						if(listening.length() > 0) {
							listening += " ";
						}
						listening += item.uri;
					}
				}
				else if(playlist != null && playlist.getCurrentIndex() != -1) {
					listening = formatListeningTo(playlist.getCurrentItem());
				}
				if(listening.length() == 0) {
					listening = getString(R.string.listening_to,
						TrackLabels.getLabel(this, currentIndex));
				}
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, listening);
				startActivity(intent);
				return true;
			case R.id.refresh:
				saveListScroll();
				expandPlaylist();
				String eventName = getEventName();
				String podcast = getString(R.string.Shoutcastradio_1614009865_f459b1388b_activity_title);
				return true;
			case R.id.goto_current_track:
				Toast.makeText(Shoutcastradio_1614009865_f459b1388b.this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				return true;
 		}
 		return super.onOptionsItemSelected(menuItem);
    }

	/**
	 * Publishes a playlist built with the same settings as onCreate, without resource tracks, then
	 * sends the four resource array ids so the manager can expand it and save it afterwards. The
	 * progress started here stops on PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Shoutcastradio_1614009865_f459b1388b_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614009865_f459b1388b/radio_playlist_126";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614009865_f459b1388b_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
			R.array.Shoutcastradio_1614009865_f459b1388b_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Shoutcastradio_1614009865_f459b1388b_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Shoutcastradio_1614009865_f459b1388b_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Shoutcastradio_1614009865_f459b1388b_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startProgress();
	}

	/**
	 * The adapter is created once and afterwards only given the new playlist, so the list keeps
	 * its adapter across reloads.
	 */
	private void refreshPlaylistView() {
		if(recyclerView == null) {
			return;
		}
		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
			R.layout.audio_list_row_shoutcastradio_1614009865_f459b1388b));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Re-position at previous location
		restoreListScroll();
		if(playlist != null && audioService != null) {
			if(autoPlayTrack >= 0) {
                boolean hasList = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or paused on a different
                // list, so it never interrupts this list. autoPlayTrack is consumed even when
                // playback does not start.
                if(audioService.isStopped() || (audioService.isPaused() && !hasList)) {
                    playTrack(autoPlayTrack);
                }
				autoPlayTrack = -1;
			}
			else {
				if(!playlistAutoStart) {
					return;
				}
                boolean hasList = playlist.isSameAs(audioService.getPlaylist());
                if(audioService.isStopped() || (audioService.isPaused() && !hasList)) {
                    playTrack(0);
                }
			}
			playlistAutoStart = false;
		}
	}

	/**
	 * Both shuffle and repeat modes go to this one private preferences file.
	 */
	private SharedPreferences getModePreferences() {
		return
			getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Precedence: the local playlist's mode, then the service's mode, then SEQUENTIAL. The null
	 * check always passes because mode starts null.
	 */
	private Playlist.ShuffleMode getPlaylistShuffleMode() {
		Playlist.ShuffleMode mode = null;
		// Try to get mode from playlist or audio service
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if(audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Reads "listIndex" from the activity's preferences, defaulting to 0, and scrolls to that row.
	 */
	private void restoreListScroll() {
		SharedPreferences preferences = getPreferences(0);
		if(preferences != null) {
	        int last = preferences.getInt("listIndex", 0);
			if(layoutManager != null) {
	    		layoutManager.scrollToPosition(last);
	        }
		}
    }

    /**
     * Stores the first fully visible row, or 0 when there is none. When a playlist exists it also
     * stores the playback state name and current track index.
     */
    private void saveListScroll() {
    	if(layoutManager != null) {
	    	int first = layoutManager.findFirstCompletelyVisibleItemPosition();
	    	if(first == RecyclerView.NO_POSITION) {
	    		first = 0;
	    	}
			SharedPreferences preferences = getPreferences(0);
			if(preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if(editor != null) {
					editor.putInt("listIndex", first);
					if(playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

    /**
     * Dialog 2 shows track info, and dialog 3 is an indeterminate progress dialog while info is
     * fetched.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
    	Dialog dialog;
    	switch(id) {
	    	case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).a()
					.setView(trackInfoView)
					.a(new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dlg, final int btn) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(final DialogInterface dlg) {
							showingTrackInfo = false;
						}
					})
					.create();
		        break;
	    	case 3:
				dialog = new ProgressDialog(Shoutcastradio_1614009865_f459b1388b.this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dlg) {
						// Cancelling the fetch also removes dialog 3, so the next showDialog(3)
						// builds it again and onPrepareDialog starts a new fetch.
						if(trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(3);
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
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section (artist, album, year, stream, description) shows its heading, divider and
		// text only when its value is non-empty; otherwise all three are hidden.
		if(id == 2) {
			if(showingTrackInfo && trackInfoView != null) {
				View view;
				TextView textView;
				View divider;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(textView != null) {
					String text =
						trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title);
					textView.setText(text);
				}
				view = trackInfoView.findViewById(R.id.artist_heading);
				divider = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				view = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				view = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				view = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView =
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The scroll is posted so it runs after layout, when the restored
							// offset can be applied.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(divider != null) {
						divider.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == 3) {
			AudioItem getting = trackInfoItem;
			if(getting != null) {
				if(getting.type.isLiveStream()) {
					if(isNewBadHtml(getting.uri)) {
						trackInfoItem = getting;
						Shoutcastradio_1614009865_f459b1388b_StreamInfoListener onTrackInfo =
							new Shoutcastradio_1614009865_f459b1388b_StreamInfoListener(this, getting);
						StreamInfoTask streamInfoTask =
							new StreamInfoTask(onTrackInfo);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[]{getting.uri});
					}
					else { // Don't waste processing time
						showTrackInfo(getting, ShoutcastInfo.empty());
					}
					return;
				}
				trackInfoItem = getting;
				Shoutcastradio_1614009865_f459b1388b_TrackInfoReceiver onTrackInfo =
					new Shoutcastradio_1614009865_f459b1388b_TrackInfoReceiver(this, getting);
				if(getting.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(onTrackInfo);
					trackInfoTask = task;
					try {
						String uri = getting.uri;
						String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009865_f459b1388b/radio_playlist_126";
						// The asset path joins the folder and the URI. For example, the default
						// folder and "a.mp3" give
						// "Shoutcastradio_1614009865_f459b1388b/radio_playlist_126/a.mp3". An
						// empty folder leaves the URI alone.
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
					}
					catch(IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if(handler != null) {
							handler.post(new Shoutcastradio_1614009865_f459b1388b_TrackInfoWithoutTags(this, getting));
						}
					}
					return;
				}
				RemoteInfoTask task =
					new RemoteInfoTask(onTrackInfo);
				trackInfoTask = task;
				task.execute(new String[]{getting.uri});
				return;
			}
			// With no item to fetch, the failure toast is posted instead.
			if(handler != null) {
				handler.post(new Shoutcastradio_1614009865_f459b1388b_TrackInfoFailedToast(this));
			}
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();
		// For expandable lists, an EXPANDED status triggers a new expansion and a SAVED status
		// triggers a reload with the 24-hour age limit.
		if(playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if(status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		AudioItem getting = trackInfoItem;
		if(getting != null) {
			outState.putParcelable("GettingTrackInfo", getting);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) {
				trackInfoScrollY = view.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binds with the START action only when neither bound nor pending. The null checks keep
		// each receiver registered once, and updatePlaybackUi does nothing until the service
		// connects.
		playerType = PodcastPreferences.getPlayerType(this);
		if(!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
				null, this, AudioService.class);
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if(audioReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter intentFilter =
				new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		updatePlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable list is saved unless the manager is already saving or expanding.
		if(playlistExpandable && !Shoutcastradio_1614009865_f459b1388b_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding resets both bind flags, so the next onStart binds again.
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if(audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Blinking and polling start again when the service connects on the next start.
		showTimeView();
		if(currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}
		// Views are set to null so the next lookups find them again, and progress stops because
		// the refresh item's action view collapses.
		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Expands the refresh item's action view when it exists. progressRunning becomes true only
	 * when the item is missing, so onCreateOptionsMenu can start the progress later.
	 */
	private void startProgress() {
    	if(refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
		progressRunning = refreshMenuItem == null;
	}

	private void stopProgress() {
    	if(refreshMenuItem != null) {
		    android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressRunning = false;
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if(!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// PLAYLIST_LOADED: whether the service follows this list is decided before the field
			// is replaced, and the shuffle mode is read from the old list. Repeat is reset to OFF.
			// The new list is then merged with the service, shown and saved.
			final String action = intent.getAction();
			if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Replace the active list with the loaded list, keeping the service's
				// current item and state when it plays the same tracks
				boolean playing =
						audioService != null &&
								(audioService.getPlaylist() == null ||
										audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist(playlist);
					refreshPlaylistView();
					savePlaylist();
					if(playing) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isPodcastPlayer();
					isRadioPlayer();
					updatePlaybackUi();
					if(audioService != null && isPlayingThisPlaylist() &&
							AudioService.PlaybackState.Paused == audioService.getPlaybackState()) {
						stopBlink();
					}
					isCacheEnabled();
				}
			}
			else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A failed load falls back to expanding the list from resources.
				expandPlaylist();
			}
			else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// PLAYLIST_EXPANDED handles the list like a load but does not save it, because the
				// expand request already asked the manager to save. It also stops the progress.
				boolean playing =
						audioService != null &&
								(audioService.getPlaylist() == null ||
										audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1614009865_f459b1388b_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist(playlist);
					refreshPlaylistView();
					if(playing) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isCacheEnabled();
				}
				stopProgress();
			}
			else if(!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action) &&
					"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009865_f459b1388b.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// Only ERROR_EXPANDING has an effect. PlaylistStatus.valueOf throws
				// IllegalArgumentException for a name that is not a constant.
				String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if(statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status) {
						case ERROR_EXPANDING:
							stopProgress();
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
		public void onReceive(final Context context, final Intent intent) {
			isCacheEnabled();
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Broadcasts are ignored unless the service is playing this playlist.
			final String action = intent.getAction();
			if(!isPlayingThisPlaylist()) {
				return;
			}
			if("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName =
					intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException if the STATE extra is missing.
				final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch(state) {
					case Preparing:
						if(audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						showTimeView();
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						showTimeView();
						// Stopped clears the title unless it already shows the no_track string.
						if(statusText != null &&
								!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						isPodcastPlayer();
						isRadioPlayer();
						// Playing restarts the once-a-second position polling through
						// updatePlaybackUi. Paused starts the time blink.
						updatePlaybackUi(); // Updates title, time, and pause button
						updatePlayPauseButtons(true);
						showTimeView();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						stopBlink();
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so row indicators match the
				// service.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				if(seekBar != null) {
					final int pos =
						intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setTimeText(TimeFormatter.format(pos));
				}
				else {
					isRadioPlayer();
					final int pos =
						intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(pos));
				}
			}
			else if("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				showsNowPlayingText();
				final String nowPlayingText =
					intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				String text;
				// Empty text shows no_track. Non-empty text is blanked while the service is
				// stopped, unless the title already reads no_track.
				if(nowPlayingText == null || nowPlayingText.length() == 0) {
					text = getString(R.string.no_track);
				}
				else {
					text = nowPlayingText;
					// Prevent showing title if playback is stopped
					if(audioService != null &&
						AudioService.PlaybackState.Stopped == audioService.getPlaybackState() &&
							statusText != null &&
							!statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				setTrackTitle(text);
			}
			else if(!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action) &&
					"com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				final String errorMessage =
					intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					setTrackTitle(errorMessage);
				}
	    	}
	    }
	}

	// Brings the cache states of the playlist items in line with the files and the player
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be assigned before execute, because doInBackground reads the playlist, the services
		 * and their state through this field on a background thread.
		 */
		Shoutcastradio_1614009865_f459b1388b activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist list = activity.playlist;
			boolean changed = false;
			if(list != null && activity.cacheService != null) {
				// Each iteration checks isCancelled, so a cancel in onStop ends the loop before
				// the next item.
				boolean storageAvailable = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if(activity.audioService != null) {
					boolean sameList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem current = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					changed = false;
					for(int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(current);
							if(activity.cacheService.contains(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								if(cacheItem.downloaded) {
									// A downloaded flag without a present file (or with the cache
									// off) is cleared. A DOWNLOADED state without the flag becomes
									// downloaded when the file exists, and NONE otherwise.
									if(!(storageAvailable && activity.isCacheFilePresent(cacheItem.fileName))) {
										activity.cacheService.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if(storageAvailable && activity.isCacheFilePresent(cacheItem.fileName)) {
										activity.cacheService.setDownloaded(uri, true);
									}
									else {
										activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued items download when auto-download is on. A PLAYING or
								// STREAMING state on an item the service is not currently playing
								// becomes STOPPED.
								if(autoDownload && state == CacheItem.CacheState.QUEUED) {
									if(item.isDownloadable() && !item.type.isLiveStream()) {
										activity.cacheService.download(item.uri);
									}
								}
								else if((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!sameList || !isCurrent)) {
									activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The service's current item gets STREAMING, PLAYING or PAUSED from
							// the live player state. When the lists differ, comparison uses
							// AudioItem.empty() and this branch is skipped.
							if(sameList && isCurrent) {
								if(activity.audioService.isPlaying()) {
									if(activity.audioService.isStreaming()) {
										activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
									}
									else {
										activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else if(activity.audioService.isPaused()) {
									activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else {
					// Without an audio service only the downloaded flags are checked against the
					// files; continue skips items that are already consistent.
					int size = activity.playlist.size();
					changed = false;
					for(int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							if(activity.cacheService.contains(uri)) {
								CacheItem cacheItem = activity.cacheService.getItem(uri);
								if(cacheItem.downloaded) {
									if(storageAvailable && activity.isCacheFilePresent(cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setDownloaded(uri, false);
								}
								else {
									if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if(storageAvailable && activity.isCacheFilePresent(cacheItem.fileName)) {
										activity.cacheService.setDownloaded(uri, true);
									}
									else {
										activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if(activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The list is redrawn only when something changed and the task was not cancelled.
			Boolean changed = (Boolean) result;
			if(!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
