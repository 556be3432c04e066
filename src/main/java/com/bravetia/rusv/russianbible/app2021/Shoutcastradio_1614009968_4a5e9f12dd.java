/*
 * Lists the tracks of one radio playlist and drives playback through a bound AudioService, keeping
 * the title, the time label and the play/pause buttons in step with the service. onCreate either
 * builds a fixed playlist from resource arrays or asks the playlist manager service to load a
 * saved JSON copy. The manager answers with local broadcasts, and PlaylistManagerReceiver installs
 * the result and hands it to the audio service. onStart binds the service and registers three
 * local receivers, and onStop undoes both, so code that touches audioService has to allow for
 * null. Track info, sharing, ringtone and cache actions arrive through the context and options
 * menus, and permission prompts carry their request in pendingRequestType and pendingTrackIndex.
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
import android.support.v4.view.MenuItemCompat;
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
 * Audio activity extension
 *
 */
@SuppressWarnings("unused")
public class Shoutcastradio_1614009968_4a5e9f12dd extends AndromoActivity implements
		View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	private static boolean firstRun = true;
	/**
	 * Static, so all instances of this activity share it; shouldShowAds asks it whether ads are
	 * enabled for the "none" key.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Last text given to setTrackTitle. It is saved under "StatusText" and restored in onCreate,
	 * and the Stopped and now-playing handlers compare it with the no_track string to decide
	 * whether to blank the title.
	 */
	private String statusText;

	/**
	 * Audio playback service
	 */
	private AudioService audioService;
	/**
	 * In-process broadcast manager. The three receivers are registered with it in onStart and
	 * unregistered in onStop, so they only hear broadcasts while the activity is started.
	 */
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private boolean cacheBound;
	/**
	 * Set by cacheConnection when the cache service connects. While it is null, the download and
	 * delete actions fall back to starting AudioCacheService with an explicit intent, and cancel
	 * and reset actions do nothing.
	 */
	private AudioCacheService cacheService;
	private PlaylistLoader cacheSession;

	/**
	 * Root of the track-info dialog, inflated in onCreateDialog. onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Track-info dialog state. setTrackInfo fills these strings, onPrepareDialog renders them (a
	 * null or empty one hides its heading, line and text), and onSaveInstanceState/onCreate carry
	 * them across recreation so the dialog can be rebuilt.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose details are being fetched. It is non-null from the track-info menu action until
	 * showTrackInfo or a cancel clears it. It is saved as "GettingTrackInfo", and on restore it
	 * counts as pending track info.
	 */
	AudioItem pendingItem;
	/**
	 * Task fetching the pending item's details. It is cancelled when the progress dialog is
	 * cancelled or the activity is destroyed, and cleared once showTrackInfo runs.
	 */
	TrackInfoTask pendingTask;
	/**
	 * URI compared by isNewHtml. A live stream whose URI equals it gets empty stream info instead
	 * of a fetch. volatile makes the latest write visible to any thread that reads it.
	 */
	volatile String lastBadHtml;

	/**
	 * Playlist on screen. It is built in onCreate for fixed lists or taken from the playlist
	 * manager for expandable ones, and it is swapped for the service's own instance when isSameAs
	 * shows they are the same list.
	 */
	private Playlist playlist;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshItem;

	private TextView trackTitleView;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private CacheTask cacheTask;
	private Toast toast = null;

	/**
	 * A pending ringtone-style request; -1 in both fields means none. The type is 1, 2 or 3
	 * (ringtone, notification, alarm, as requestStoragePermission maps them) and doubles as the
	 * runtime-permission request code. The index is the track position. Both are reset once the
	 * request is handled, declined or cancelled.
	 */
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private boolean blinkOn = false;

	/**
	 * -1 until onCreate takes TrackLabels.getDefaultIndex. The share actions use it to pick the
	 * fallback "listening to" label.
	 */
	int themeIndex = -1;
	/**
	 * Start value for both colors until applyThemeColors runs. accentColor keeps this value if no
	 * accent is passed and the toolbar theme attribute resolves to 0.
	 */
	private int accentColor = -536870913;
	private int secondaryColor = -536870913;
	private int controlsColor;

	/**
	 * Service binding
	 */
	private boolean serviceBound = false;
	/**
	 * Set while a bind has been requested, so onStart does not bind a second time before the
	 * connection arrives. onStop clears it after unbinding, so the next onStart binds again.
	 */
	private boolean bindRequested = false;

	/**
	 * These three flags gate the ringtone, notification and alarm entries in the track context
	 * menu and the matching branches of onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * showShareContext gates the per-track share entry. showShareAction decides whether the share
	 * item stays in the options menu.
	 */
	private boolean showShareContext = true;
	private boolean showShareAction = true;

	/**
	 * Timers
	 */
	private final Handler handler = new Handler();

	/**
	 * UI state persistence
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is played once, as soon as both the service and the playlist are ready.
	 * The service connection and refreshPlaylistView clear it after acting.
	 */
	private boolean autoPlayPending;
	private int lastRotation = -1;

	/**
	 * needRefreshAction keeps the refresh item in the options menu, and is true for expandable
	 * playlists. refreshSpinning remembers a spinner request made before that item existed, so
	 * onCreateOptionsMenu can start it. It is saved as "StartProgressWhenActionReady".
	 */
	private boolean needRefreshAction;
	private boolean refreshSpinning;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Track index from the "AutoPlayTrack" extra on a fresh start; -1 means none. Whichever comes
	 * first, the service connection or refreshPlaylistView, plays it once and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Dialog ids
	 */
	final static int TRACK_INFO_DIALOG_INFO = 2;
	/**
	 * Ids for the showDialog/onCreateDialog mechanism. INFO shows the collected details. PROGRESS
	 * shows a spinner, and its onPrepareDialog starts the fetch that later replaces it with INFO.
	 */
	final static int TRACK_INFO_DIALOG_PROGRESS = 3;

	/**
	 * Main initialization. Sets up the controls, the track list and the playlist.
	 * @param savedState
	 */
	@Override
	public void onCreate(final Bundle savedState) {
		// Setup order matters: the controls bar is inflated before the buttons are looked up, and
		// the RecyclerView gets its layout manager before refreshPlaylistView may attach an
		// adapter or restore the scroll.
		super.onCreate(savedState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);

		ViewStub audioControlBar = (ViewStub)findViewById(R.id.music_controls);
		if (audioControlBar != null) {
			// Inflates the radio controls in place of the stub. With the inflated id set to NO_ID,
			// the inflated root keeps the id from the radio_controls layout. If nothing is
			// inflated, the stub is hidden.
			audioControlBar.setLayoutResource(R.layout.radio_controls);
			audioControlBar.setInflatedId(View.NO_ID);
			if (audioControlBar.inflate() == null) {
				audioControlBar.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if not already known, and each routes its clicks to
		// onClick. A missing button is skipped.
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

		if (themeIndex == -1) {
			themeIndex = TrackLabels.getDefaultIndex(this);
		}

		boolean trackInfoPending;
		// On recreation, restore the track-info and spinner state. A saved pendingItem means a
		// fetch was under way, so it counts as pending track info just like an open dialog. A
		// restored status text is shown again at once through setTrackTitle.
		if (savedState != null) {
			trackInfoPending = savedState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			statusText = savedState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshSpinning = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		Intent intent = getIntent();
		// The intent extras are read only on a fresh start, so a rotation does not trigger
		// autoplay again. The fromNotification value is read but not kept.
		if (intent != null && savedState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is idle, this screen decides how to get its list. Expandable resources
		// are loaded from the saved JSON with a one-day age limit: 24 * 60 * 60 * 1000 =
		// 86,400,000 ms. The limit drops to 0 when a track-info dialog is open or pending.
		if (!Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_types, R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				long fileExpireMillisecs = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || trackInfoPending) {
					fileExpireMillisecs = 0;
				}
				loadPlaylist(fileExpireMillisecs);
			} else {
				// A fixed playlist comes straight from the resource arrays. Its id is the class
				// name, and isSameAs compares against that id to decide whether the service
				// is playing this screen's list.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// Asset folder for fixed tracks. onPrepareDialog and requestPlaylistExpansion use
				// the same folder string when they need to resolve assets without a playlist.
				builder.assetFolder = "Shoutcastradio_1614009968_4a5e9f12dd/radio_playlist_130";
				Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_files, R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_titles,
						R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_descriptions, R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_types);
				// Repeat always starts OFF. The shuffle mode comes from getPlayMode, which here
				// has no playlist yet, so it reads the service if one is known and otherwise
				// defaults to SEQUENTIAL.
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlayMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();

				// Attaches the adapter for the new list, restores the saved scroll and, if the
				// service is already known, may start autoplay.
				refreshPlaylistView();
			}
		} else {
			// The manager is still busy with a load or expansion begun earlier. Only a fresh start
			// works out the expandable flag again; on a restore the saved values stand. If the
			// menu does not exist yet, startRefreshSpinner only records the request.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_types, R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 asks applyThemeColors to derive the accent from the toolbar theme instead of using a
		// passed color.
		applyThemeColors(-1);
	}

	/**
	 * Called once after {@link #onCreate} or after {@link #onRestart} when the activity is made visible
	 */
	@Override
	public void onStart() {
		// The player type preference is reread on every start. The bind intent carries the START
		// action and player-type extra 3, and BIND_AUTO_CREATE creates the service if it is not
		// running.
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and nulls the field, so each start registers it exactly once.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		// Listens for the manager's load, failed-load, save, expand and error broadcasts, all
		// under this screen's action prefix.
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Refreshes the controls if the service is already connected. On a first start the service
		// is still null and this does nothing; the connection callback repeats the call later.
		syncPlaybackUi();
	}

	/**
	 * Brings the controls in line with the service, but only when it plays this screen's list. The
	 * title is reread only when trackTitleView has been cleared (by onStop or playTrack). A
	 * position of -1 shows "0:00". While playing, the one-second progressUpdater is removed before
	 * being posted again, so only one chain runs.
	 */
	private void syncPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPos = audioService.getCurrentPosition();
				setTimeText(seekPos != -1 ? TimeFormatter.format(seekPos) : "0:00");
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Name of the event reported for this activity
	 */
	private static String buildEventName() {
		// Lowercasing "Radio" and appending "_event" gives "radio_event".
		return "Radio"
				.toLowerCase() + "_event";
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final void applyToolbarColors(final int uiColorControl, final int uiColorAccent) {
		// A control color of -1 leaves the controls background as it is. The accent is passed on,
		// where -1 again means "take it from the theme".
		if (uiColorControl != -1) {
			controlsColor = uiColorControl;
			LinearLayout audioControls = (LinearLayout)findViewById(R.id.music_controls);
			if (audioControls != null) {
				audioControls.setBackgroundColor(controlsColor);
			}
		}
		applyThemeColors(uiColorAccent);
	}

	private void applyThemeColors(int uiColorAccent) {
		// The accent is either the passed color or the toolbar theme's foreground color. The
		// secondary color is derived from it through the same theme. SRC_IN tints the play, pause
		// and stop icons so their opaque pixels take the accent, and the title and time text use
		// it too.
		if (uiColorAccent == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				uiColorAccent = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
				accentColor = uiColorAccent;
			}
		} else {
			accentColor = uiColorAccent;
		}

		secondaryColor = accentColor;
		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), accentColor);
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleText = (TextView)findViewById(R.id.track_title);
		if (titleText != null) {
			titleText.setTextColor(accentColor);
		}
		TextView timeText = (TextView)findViewById(R.id.time_current);
		if (timeText != null) {
			timeText.setTextColor(accentColor);
		}
		ImageView stopImage = (ImageView)findViewById(R.id.stop);
		if (stopImage != null) {
			stopImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public final void loadAds() {
		// The banner is loaded again into the same content ad container that onCreate fills.
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final String getActivityTypeName() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Code 50 is the write-settings screen started by requestSettingsPermission. If the app
		// may now write settings and a request is still recorded, the flow continues to the
		// storage-permission step; otherwise the recorded request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingTrackIndex != -1) {
					requestStoragePermission(pendingRequestType, pendingTrackIndex);
				}
			} else {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Built once per id and cached by the activity until removeDialog. The info view is kept
		// in trackInfoView so onPrepareDialog can fill it. Both the builder's click listener and
		// its cancel listener clear showingTrackInfo, so a closed dialog is not restored after
		// recreation.
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			}
			case TRACK_INFO_DIALOG_PROGRESS: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the spinner stops the running fetch and forgets the item.
				// removeDialog drops the cached instance, so the next showDialog builds a new one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							pendingItem = null;
							removeDialog(TRACK_INFO_DIALOG_PROGRESS);
						}
					}
				});
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// When sharing is enabled, the share item is shown as an action if there is room, with its
		// icon. Otherwise it is removed.
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only for expandable lists. A spinner request that came in
		// before the menu existed (refreshSpinning) is started now. Without the item, refreshItem
		// is nulled so startRefreshSpinner falls back to recording the request.
		if (needRefreshAction == true) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(menuInflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// isHandled decides whether the item also goes to the superclass. The repeat cases set it
		// only when a playlist exists, and the shuffle cases leave it false.
		boolean isHandled = false;

		final int id = item.getItemId();
		switch (id) {
			case R.id.refresh: {
				// The scroll position is saved before the list is rebuilt by the expansion, so
				// refreshPlaylistView can restore it when PLAYLIST_EXPANDED arrives.
				saveListScroll();
				requestPlaylistExpansion();
				buildEventName();
				getString(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);
				isHandled = true;
				break;
			}
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				isHandled = true;
				break;
			}
			// Always answers with the "no current track" toast; it does not scroll the list.
			case R.id.goto_current_track: {
				isHandled = true;
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.share: {
				// The share text is the now-playing title unless it is empty or the no_track text,
				// then the current item's shareable URI after a space. For example, title T and
				// shareable URI U give listening_to(T) + " " + U. Without a service track, the
				// playlist's current item is described instead, and an empty result falls back to
				// the theme label.
				String phrase = "";
				if (audioService != null && audioService.hasCurrentTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						phrase = getString(R.string.listening_to, title);
					}

					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.hasShareableUri()) {
						if (phrase.length() > 0) {
							phrase += " ";
						}
						phrase += currentItem.uri;
					}
				} else if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1) {
						AudioItem trackItem = playlist.getCurrentItem();
						phrase = buildListeningText(trackItem);
					}
				}
				if (phrase.length() == 0) {
					phrase = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, phrase);
				startActivity(sendIntent);
				isHandled = true;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					isHandled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					isHandled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					isHandled = true;
				}
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlayMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlayMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
		}

		return isHandled || super.onOptionsItemSelected(item);
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only or absent card does not.
	 */
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Maps the RingtoneManager type to its display name for messages. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		int nameId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				nameId = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				nameId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				nameId = R.string.alarm_sound;
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}

		return getString(nameId);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id carries the track position (see onCreateTrackContextMenu), and the group id
		// picks the action. An id of -1 goes straight to the superclass. Groups without a case
		// fall to the superclass too.
		boolean isHandled = true;

		final int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();
		switch (groupId) {
			// Ringtone, notification and alarm all take two steps. If system settings are
			// writable, go on to the storage permission; otherwise first ask for write-settings
			// access. Both paths record the type and position for later.
			case 1: {
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(1, itemId);
					} else {
						requestSettingsPermission(1, itemId);
					}
				}
				break;
			}
			case 2: {
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(2, itemId);
					} else {
						requestSettingsPermission(2, itemId);
					}
				}
				break;
			}
			case 3: {
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermission(3, itemId);
					} else {
						requestSettingsPermission(3, itemId);
					}
				}
				break;
			}
			case 4:
				if (showShareContext) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(itemId);
						if (trackItem != null) {
							String phrase = buildListeningText(trackItem);
							if (phrase.length() == 0) {
								phrase = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, phrase);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			// Stores the item and shows the progress dialog. Its onPrepareDialog starts the actual
			// fetch.
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					if (trackItem != null) {
						pendingItem = trackItem;
						showDialog(TRACK_INFO_DIALOG_PROGRESS);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					// Download, then play. Live streams and items that are not downloadable are
					// skipped. The play request is wrapped in a PendingIntent that the cache
					// service fires when the download completes, and it carries a second
					// PendingIntent that reloads this screen's playlist JSON.
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						String fromUriString = trackItem.uri;
						// requestId and a separate IdGenerator.next() keep the two PendingIntents' request
						// codes apart, so the load intent does not replace the play intent.
						int requestId = IdGenerator.next();
						Playlist currentPlaylist = playlist;
						String audioTitle = trackItem.title;

						Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
								null, this, AudioService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.getActionPrefix());
						if (audioTitle != null && !audioTitle.isEmpty()) {
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", audioTitle);
						}

						Intent playlistIntent = Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1614009968_4a5e9f12dd_playlist.json");
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(),
										playlistIntent,
										0));

						PendingIntent completedIntent =
								PendingIntent.getService(this, requestId, intent, 0);
						if (completedIntent != null) {
							// A bound cache service takes the request directly. Otherwise the same
							// download, with AUTOPLAY true and the completion intent, is sent as a
							// DOWNLOAD intent to AudioCacheService.
							if (cacheService != null) {
								cacheService.startDownload(fromUriString, false, true, completedIntent);
							} else {
								Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", fromUriString);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", completedIntent);
								startService(downloadIntent);
							}
							buildEventName();
							getString(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Download only, with no autoplay. Live streams and items that are not downloadable
			// are ignored.
			case 12: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.uri);
						} else {
							Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			}
			case 13:
				// Cancelling needs the bound cache service; without it the action does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.uri);
					}
				}
				break;
			case 14:
			case 15: {
				playTrack(itemId);
				buildEventName();
				getString(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);
				break;
			}
			// Pause and stop act only when the service plays this list and the chosen row is its
			// current track, so these entries cannot stop a different screen's playback.
			case 16: {
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			}
			case 17: {
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			case 18: {
				// Resets the saved progress of the chosen track to 0. If it is the track now
				// playing on this list, playback is stopped first. The list is redrawn only when
				// something changed, which needs the cache service except in the stop case.
				if (audioService != null && playlist != null) {
					boolean display = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(itemId), 0);
						}
						display = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(itemId), 0);
						display = true;
					}

					if (display) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: {
				// Deletes the cached copy, either directly through the bound cache service or with
				// a DELETE intent.
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(itemId);
					if (trackItem != null) {
						if (cacheService != null) {
							cacheService.delete(trackItem.uri);
						} else {
							Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			default: {
				isHandled = super.onContextItemSelected(item);
				break;
			}
		}

		return isHandled;
	}

	/**
	 * Given a menu item position, sets up the context menu for that track
	 * @param menu
	 * @param position
	 */
	@Override
	public final void onCreateTrackContextMenu(final ContextMenu menu, final int position) {
		// Each entry carries the row position as its item id and uses the group id that
		// onContextItemSelected switches on. The ringtone entry also needs a phone radio. An
		// invalid position or missing playlist leaves the menu empty.
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.title);
					menu.add(6, position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (showShareContext) {
					menu.add(4, position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Called when the activity will start interacting with the user. At this point your activity is
	 * at the top of the activity stack, with user input going to it.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// pendingItem is saved only while a fetch runs. The dialog's scroll offset is captured
		// only while it is open; otherwise onCreate restores 0. The keys must match the ones read
		// in onCreate exactly, including "LastBad7Html".
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv1 = trackInfoView.findViewById(R.id.scrollview);
				if (sv1 != null) {
					trackInfoScrollY = sv1.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list position and the playlist's state go to preferences each time the activity
		// leaves the foreground.
		saveListScroll();
		retainingInstance = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are refreshed on restart. An EXPANDED status asks the manager to
		// expand again, SAVED reloads the JSON with the one-day limit, and any other status leaves
		// the list as it is.
		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				requestPlaylistExpansion();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Called before every showing of a dialog, so INFO is filled from the current fields and
		// PROGRESS starts a new fetch each time it is shown.
		switch (id) {
			case TRACK_INFO_DIALOG_INFO: {
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (titleText != null) {
							// The title falls back to track_has_no_title. Each later section
							// (artist, album, year, stream data, description) shows its heading,
							// line and text only when its string is non-empty. After setTrackInfo,
							// artist, album and year are empty, so those three sections are
							// hidden.
							titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
						}
						View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
						View artistLine = trackInfoView.findViewById(R.id.artist_line);
						TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
						TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
						TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
						TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
						TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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

								final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// The scroll is posted so it runs after the ScrollView has
									// laid out the new description text; scrolling at once could
									// be clamped to the old content height.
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
				}
				break;
			}
			case TRACK_INFO_DIALOG_PROGRESS: {
				// Live streams with a URI that differs from lastBadHtml get a stream-info fetch.
				// Other live streams are shown with ShoutcastInfo.empty(). Other items are read
				// from the asset file or the remote URI. Without an item, a failure toast is
				// posted.
				final AudioItem item = pendingItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewHtml(item.uri)) {
							pendingItem = item;

							Shoutcastradio_1614009968_4a5e9f12dd_StreamInfoListener listener =
									new Shoutcastradio_1614009968_4a5e9f12dd_StreamInfoListener(this, item);
							StreamInfoTask task = new StreamInfoTask(listener);
							pendingTask = task;
							task.execute(new String[] { item.uri });
						} else {
							showTrackInfo(item, ShoutcastInfo.empty());
						}
					} else {
						pendingItem = item;

						Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoReceiver listener =
								new Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoReceiver(this, item);

						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(listener);
							pendingTask = task;
							try {
								String filename = item.uri;
								// The asset path is folder + "/" + uri, for example folder F and
								// uri a.mp3 give F/a.mp3. An empty or null folder uses the uri
								// alone.
								String audioFolder = playlist != null ? playlist.assetFolder
										: "Shoutcastradio_1614009968_4a5e9f12dd/radio_playlist_130";
								String artificialLocation = audioFolder != null && !"".equals(audioFolder)
										? audioFolder + "/" + filename : filename;

								task.execute(new AssetFileDescriptor[] { getAssets().openFd(artificialLocation) });
							} catch (IOException ioe) {
								ioe.printStackTrace();
								pendingTask = null;
								pendingItem = null;

								if (handler != null) {
									handler.post(new Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoWithoutTags(this, item));
								}
							}
						} else {
							RemoteInfoTask task = new RemoteInfoTask(listener);
							pendingTask = task;
							task.execute(new String[] { item.uri });
						}
					}
				} else {
					if (handler != null) {
						handler.post(new Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoFailedToast(this));
					}
				}
				break;
			}
		}
	}

	/**
	 * Static, package-visible route to the private showTrackInfo for callers outside this class
	 * that hold the activity.
	 */
	static void showStreamInfo(final Shoutcastradio_1614009968_4a5e9f12dd activity, final AudioItem item,
			final ShoutcastInfo info) {
		activity.showTrackInfo(item, info);
	}

	/**
	 * Shows the track info dialog for the given item once its details are known
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		// The pending fields are cleared at once, so a later cancel or onDestroy does not cancel a
		// finished task. The dialog work is posted to the handler, which was created with the
		// activity on the main thread. The order is: drop the progress dialog, fill the fields,
		// reset the scroll, mark the dialog as showing, then show it.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(
					new Runnable() {
						@Override
						public void run() {
							removeDialog(TRACK_INFO_DIALOG_PROGRESS);
							setTrackInfo(item, info);
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							showDialog(TRACK_INFO_DIALOG_INFO);
							isNewHtml(item.uri);
						}
					}
			);
		}
	}

	/**
	 * ShoutcastInfo.empty() is compared by identity and treated like null. With data, the title
	 * becomes the item title, a blank line and the song title: item "Station" and song "Tune" give
	 * "Station", two separators, "Tune". The stream text lists online status (streamStatus != 0),
	 * current and unique listeners, peak, maximum and bitrate, one per line.
	 */
	private void setTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		String shoutcastText;
		if (info != null && info != ShoutcastInfo.empty()) {
			String sep = System.getProperty("line.separator");
			trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + sep + sep + info.getSongTitle()
					: item.title;
			shoutcastText = new StringBuilder()
					.append(getString(info.streamStatus != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(sep)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(sep)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.peakListeners))).append(sep)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.maxListeners))).append(sep)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.bitrate))).toString();
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private SharedPreferences getSettingsPrefs() {
		// A fixed preferences file name, not tied to this class, so the repeat and shuffle
		// settings written here are shared with any code that opens the same name.
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the first fully visible row, or 0 if none is fully visible, in this activity's own
	 * preferences. It also stores the playlist's playback state name and current index. commit
	 * writes synchronously before onPause returns.
	 */
	private void saveListScroll() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						AudioService.PlaybackState playbackState = playlist.playbackState;
						editor.putString("playerState", playbackState.name());
						int trackIndex = playlist.getCurrentIndex();
						editor.putInt("currentTrack", trackIndex);
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls to the row stored by saveListScroll, or to row 0 if none was stored.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Called when the activity is being destroyed
	 */
	@Override
	public void onDestroy() {
		// Stops any running info fetch so its result is not delivered to a destroyed activity, and
		// drops the service reference before the superclass tears down.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable list is saved on every stop unless the manager is already saving or
		// expanding, so two writes to the same JSON file do not overlap.
		if (playlistExpandable) {
			if (! Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Unbinding resets both flags, so the next onStart binds again. The receivers are
		// unregistered so broadcasts stop reaching the stopped UI.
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
		// Blinking and polling start again when the service connects on the next start.
		stopBlinking();
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// Cached views are dropped so they are looked up again. A null trackTitleView also lets
		// syncPlaybackUi reread the now-playing title after the next bind.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpinner();
	}

	/**
	 * Callbacks for connecting to the audio playback service
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			// The binder exposes the service through its serviceReference. The controls are synced
			// first, and the time label starts blinking if this list is paused.
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			serviceBound = true;

			syncPlaybackUi();

			if (audioService != null && isPlayingThisPlaylist()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			// Reconciles the two lists. If the service already holds a non-empty copy of this
			// list, that instance is adopted so both share one current index and state. If the
			// service has no list, it gets ours. A different non-empty list in the service is left
			// alone.
			if (playlist != null && audioService != null) {
				Playlist playerList = audioService.getPlaylist();
				if (playerList != null && playerList.size() != 0) {
					if (playlist.isSameAs(playerList)) {
						playlist = playerList;

						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playerList);
						}
					}
				} else {
					audioService.setPlaylist(playlist);

					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// An explicit start track wins over the generic autoplay of track 0. Both flags
				// are cleared so autoplay happens once per start request.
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
		public void onServiceDisconnected(final ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Callbacks for connecting to the cache service
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			// Once connected, the cache service is told its current data file and merges this
			// screen's own cache file into it.
			cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;

			cacheService.setCurrentName("audio_cache.dat");
			cacheService.mergeAndLoad("Shoutcastradio_1614009968_4a5e9f12dd_cache.dat");
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			cacheBound = false;
			cacheSession = null;
		}
	};

	/**
	 * isSameAs compares playlist ids, so a list with the same id counts as the same even when it
	 * is a different instance.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * True only with a bound cache service, a non-empty name and an existing file at the path the
	 * service gives for that name.
	 */
	private boolean cachedFileExists(final String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected
	 */
	private void syncServicePlaylist(final Playlist newPlaylist) {
		// When the service holds a list that is not equal to this screen's list, the new list is
		// used only if it has the same identity; otherwise the method returns without touching the
		// service. The current track is carried over: the service list's index is kept if it still
		// points at the service's current item, and is otherwise looked up in the new list by
		// item, then by URI. For example, if the playing item moved from 3 to 5, indexOf finds 5.
		if (audioService != null && newPlaylist != null) {
			Playlist playerList = audioService.getPlaylist();
			if (playerList != null) {
				Playlist.ensureInitialized();
				if (!playerList.isEqualTo((Object)playlist)) {
					if (!playerList.isSameAs(newPlaylist)) {
						return;
					}
					int trackIndex = playerList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(playerList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							trackIndex = newPlaylist.indexOf(nowPlaying);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(nowPlaying.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's playback state before it is handed over.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * The index is set before the list goes to the service, so the play request and the list
	 * agree. The item comes through the adapter; without an adapter or item, nothing is sent. If
	 * the service is not bound yet, the play intent is also used to bind, and the connection
	 * callback then syncs the UI.
	 */
	private void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		if (playlistAdapter != null) {
			item = (AudioItem)playlistAdapter.getItem(position);
		}

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
			startService(playIntent);

			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				syncPlaybackUi();
			}
		}
	}

	private boolean canWriteSettings() {
		// Before Android 6.0 there is no runtime write-settings grant, so it counts as allowed.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * Only PHONE_TYPE_NONE means no phone radio. A missing TelephonyManager counts as having one.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * Records the request, then asks for confirmation. The positive button opens the system
	 * write-settings screen for this package with request code 50, and onActivityResult resumes
	 * from there. Any other button or a cancel drops the request.
	 */
	private void requestSettingsPermission(final int type, final int position) {
		pendingRequestType = type;
		pendingTrackIndex = position;

		String prompt = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {
						Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						settingsIntent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
						startActivityForResult(settingsIntent, 50);
						break;
					}
					default: {
						pendingRequestType = -1;
						pendingTrackIndex = -1;
						break;
					}
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		};

		showConfirmDialog(prompt, listener, cancelListener);
	}

	/**
	 * The recorded type (1, 2 or 3) is the permission request code, so onRequestPermissionsResult
	 * can map the answer back. A rationale dialog comes first when the system asks for one. If the
	 * permission is already granted, the sound is applied at once and the request cleared.
	 */
	private void requestStoragePermission(final int type, final int position) {
		pendingRequestType = type;
		pendingTrackIndex = position;

		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String prompt = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Shoutcastradio_1614009968_4a5e9f12dd.this,
										new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingRequestType);
								break;
							}
							default: {
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
							}
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				};

				showConfirmDialog(prompt, listener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						pendingRequestType);
			}

		} else {
			switch (type) {
				case 1: {
					applyRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					applyRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					applyRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
				}
			}

			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Each failure is reported with a toast: no mounted storage, no playlist, no item at the
	 * position, or a live stream. A phone ringtone also needs telephony, while notification and
	 * alarm sounds do not. Valid requests pass the item, asset folder and type to
	 * SetRingtoneService.
	 */
	private void applyRingtone(final int position, final int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.type.isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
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
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Request codes 1 to 3 match the types used in requestStoragePermission. A denial does
		// nothing further. In every case, including codes handled by the superclass, the recorded
		// request is cleared afterwards.
		int position;
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					position = pendingTrackIndex;
					applyRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					position = pendingTrackIndex;
					applyRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					position = pendingTrackIndex;
					applyRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public final void onTrackClick(final int position) {
		// Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
		if (position < 0) {
			return;
		}

		playTrack(position);
		buildEventName();
		getString(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);
	}

	/**
	 * The list itself goes to the manager through its static setCurrentPlaylist, set before the
	 * service is started; only the file name travels in the intent.
	 */
	private void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614009968_4a5e9f12dd_playlist.json");
		Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * If the refresh item exists, its action view is expanded to show progress. Otherwise the
	 * request is remembered in refreshSpinning for onCreateOptionsMenu.
	 */
	private void startRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	private void stopRefreshSpinner() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshSpinning = false;
	}

	/**
	 * The age limit goes with the request; onCreate passes one day, or 0 while track info is open
	 * or pending.
	 */
	private void loadPlaylist(final long maxFileAgeMillis) {
		Intent loadPlaylistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614009968_4a5e9f12dd_playlist.json");
		loadPlaylistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeMillis);
		startService(loadPlaylistIntent);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Receives notifications from service
		 * @param c
		 * @param intent
		 */
		@Override
		public void onReceive(final Context c, final Intent intent) {
			String action = intent.getAction();

			if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Receive notifications about playlist loading, expanding and saving
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Update UI after the playlist is loaded or expanded
		 * @param context
		 * @param intent
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// For a loaded list, updateService is true only if the service exists and holds either
			// no list or this same list. The shuffle mode is read before the swap, so the previous
			// list's setting carries over, while repeat resets to OFF. The loaded list is synced,
			// shown and saved, and the controls are refreshed.
			final String action = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean updateService = true;
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
					updateService = false;
				}

				Playlist.RepeatMode replayOption = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayMode();
				Playlist loadedPlaylist = Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = replayOption;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					refreshPlaylistView();
					savePlaylist();

					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					syncPlaybackUi();
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy could be used, so the list is rebuilt from the resource arrays.
				requestPlaylistExpansion();
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a load, except that nothing is saved here (the expand request
				// already asked for saving) and the refresh spinner stops.
				boolean updateService = true;
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
					updateService = false;
				}

				Playlist.RepeatMode replayOption = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayMode();
				Playlist expandedPlaylist = Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = replayOption;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);

					refreshPlaylistView();

					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshSpinner();
			} else if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status name is turned back into a PlaylistStatus; valueOf throws for an
				// unknown name. Only ERROR_EXPANDING has an effect, stopping the spinner.
				String error = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (error != null) {
					PlaylistStatus reason = PlaylistStatus.valueOf(error);
					switch (reason) {
						case ERROR_EXPANDING: {
							stopRefreshSpinner();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context c, final Intent intent) {
		}
	}

	/**
	 * Receive notifications from the AudioService and update the UI
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Update UI from the playback state
		 * @param context
		 * @param intent
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Every broadcast is ignored unless the service plays this screen's list. For
			// STATE_CHANGED, valueOf throws if the state extra is missing or unknown.
			final String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
				final String playbackStateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateString);
				switch (playbackState) {
					// Preparing shows the pause button and resets progress. Playing resyncs, which
					// restarts the progress updater. Paused shows play and blinks the time.
					// Stopped resets progress and blanks the title unless it already reads
					// no_track. Every state then redraws the list so row indicators follow.
					case Preparing: {
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					}
					case Playing: {
						syncPlaybackUi();
						updatePlayButtons(true);
						stopBlinking();
						break;
					}
					case Paused: {
						updatePlayButtons(false);
						startBlinking();
						break;
					}
					case Stopped: {
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updatePlayButtons(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}
					default: {
						break;
					}
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty text becomes no_track. While the service is stopped, a title other than
				// no_track is blanked instead of being replaced with the new text.
				String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if (audioService != null) {
						if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}

				setTrackTitle(nowPlayingText);
			} else if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				// Sent when the service reports an error
				String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Brings the cache state of every track in line with the files on disk and the player state
	 */
	final class CacheTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Reconciles each track's cache entry with the files on disk and the player, off the UI
		 * thread. isCancelled is checked before each track, so cancelling in onStop stops the loop
		 * between tracks.
		 */
		Shoutcastradio_1614009968_4a5e9f12dd activity;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground(final Object... params) {
			Playlist playlist = activity.playlist;
			boolean refreshContents = false;
			if (playlist != null && activity.cacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean playerThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// On another list, the current item is AudioItem.empty(), so no track here
					// counts as current.
					AudioItem currentItem = playerThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					final int size = activity.playlist.size();
					for (int trackNumber = 0; trackNumber < size && ! isCancelled(); trackNumber++) {
						AudioItem item = activity.playlist.getItem(trackNumber);
						if (item != null) {
							final String fromUrl = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);

							if (activity.cacheService.contains(fromUrl)) {
								final CacheItem cacheItem = activity.cacheService.getItem(fromUrl);
								// A track marked downloaded whose file is gone, or whose cache is
								// disabled, loses the mark. A track in the DOWNLOADED state
								// without the mark gets it if the file exists, or drops to NONE.
								if (cacheItem.downloaded) {
									if (! (cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
										activity.cacheService.setDownloaded(fromUrl, false);
										refreshContents = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										activity.cacheService.setDownloaded(fromUrl, true);
									} else {
										activity.cacheService.setState(fromUrl, CacheItem.CacheState.NONE);
									}
									refreshContents = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// With auto-download on, queued downloadable tracks start
								// downloading. A track still marked PLAYING or STREAMING that is
								// no longer current becomes STOPPED.
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.cacheService.download(item.uri);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING ||
										cacheState == CacheItem.CacheState.STREAMING) && (! playerThisPlaylist || ! isCurrent)) {
									activity.cacheService.setState(fromUrl, CacheItem.CacheState.STOPPED);
									refreshContents = true;
								}
							}

							// The current track of this list takes STREAMING, PLAYING or PAUSED
							// from the service. Each change sets refreshContents, the Boolean
							// returned to onPostExecute.
							if (playerThisPlaylist && isCurrent) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setState(fromUrl, CacheItem.CacheState.STREAMING);
									} else {
										activity.cacheService.setState(fromUrl, CacheItem.CacheState.PLAYING);
									}
									refreshContents = true;
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setState(fromUrl, CacheItem.CacheState.PAUSED);
									refreshContents = true;
								}
							}
						}
					}
				} else {
					// Without a service, only the downloaded mark and file checks run; player
					// states are left as they are.
					final int size = activity.playlist.size();
					for (int trackNumber = 0; trackNumber < size && ! isCancelled(); trackNumber++) {
						AudioItem item = activity.playlist.getItem(trackNumber);
						if (item != null) {
							final String fromUrl = item.uri;
							if (activity.cacheService.contains(fromUrl)) {
								final CacheItem cacheItem = activity.cacheService.getItem(fromUrl);
								if (cacheItem.downloaded) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setDownloaded(fromUrl, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										activity.cacheService.setDownloaded(fromUrl, true);
									} else {
										activity.cacheService.setState(fromUrl, CacheItem.CacheState.NONE);
									}
								}
								refreshContents = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}

			return refreshContents;
		}

		@Override
		protected void onPostExecute(final Object result) {
			// The list is redrawn only when the task was not cancelled and reported a change.
			if (!isCancelled() && ((Boolean)result).booleanValue() == true) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The mode goes to the service, to this list and to the shared settings as REPEAT_MODE. The
	 * toast appears only for a non-empty message, so the menu path (null message) is silent.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getSettingsPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Changes this list and, if the service holds one, its list as well, then stores
	 * PLAYLIST_MODE. The service's list may be another screen's.
	 */
	private void setPlayMode(final Playlist.ShuffleMode shuffleMode, final String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist playerList;
		if (audioService != null) {
			playerList = audioService.getPlaylist();
		} else {
			playerList = null;
		}
		if (playerList != null) {
			playerList.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getSettingsPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sources in order: this playlist, then the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlayMode() {
		Playlist.ShuffleMode savedMode = null;
		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.shuffleMode;
			} else if (audioService != null) {
				savedMode = audioService.getShuffleMode();
			} else {
				savedMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return savedMode;
	}

	@Override
	public void onClick(final View v) {
		// Play gives this list to the service and starts the current index, or 0 without a list.
		// Previous and next go through the service only when it plays this list; otherwise they
		// just move the local selection and redraw.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);

					audioService.playerType = 3;

					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					buildEventName();
					getString(R.string.Shoutcastradio_1614009968_4a5e9f12dd_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, with OFF assumed when there is no list.
				if (getPlayMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlayMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode savedReplayOption = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (savedReplayOption) {
					case OFF: {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Sets up and updates the play time UI
	 */
	private void setTimeText(final String timeText) {
		// The view is looked up lazily and kept, so calls before the controls exist are skipped
		// harmlessly.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Creates the share text for a track: title, optional details in brackets and, for links, the address
	 * @param item AudioItem
	 * @return "Listening to" text for the track
	 */
	private String buildListeningText(final AudioItem item) {
		// The title, then album, artist and year in brackets, separated by commas and skipping
		// empty ones. Title T, album A and year Y give "T (A, Y)", with " " and the URI appended
		// when shareable. Without a title, the URI alone is used. The result is always wrapped in
		// listening_to, even when the phrase is empty.
		String phrase = "";
		if (item != null) {
			final String title = item.title;
			if (title != null && title.length() > 0) {
				phrase = title;

				final String album = item.album;
				boolean hasAlbum = album != null && album.length() > 0;

				final String artist = item.artist;
				boolean hasArtist = artist != null && artist.length() > 0;

				final String year = item.year;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					phrase += " (";
					if (hasAlbum) {
						phrase += album;
						if (hasArtist) {
							phrase += ", " + artist;
						}
						if (hasYear) {
							phrase += ", " + year;
						}
					} else if (hasArtist) {
						phrase += artist;
						if (hasYear) {
							phrase += ", " + year;
						}
					} else if (hasYear) {
						phrase += year;
					}
					phrase += ")";
				}
				if (item.hasShareableUri()) {
					if (phrase.length() > 0) {
						phrase += " ";
					}
					phrase += item.uri;
				}
			} else {
				if (item.uri != null && item.uri.length() > 0) {
					phrase = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, phrase);
	}

	/**
	 * Updates the player controls for the desired state
	 * @param playingThisPlaylist True if the service reports that it is playing
	 */
	private void updatePlayButtons(final boolean playingThisPlaylist) {
		// The pause button shows only when the caller says playing and the service plays this
		// list. The play button shows in every other case.
		boolean playing = (playingThisPlaylist && isPlayingThisPlaylist()) ? true : false;
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a toast as a result of calling a player function from the user interface
	 * @param message The string message for the toast to display on the screen
	 */
	private void showToast(final String message) {
		// One toast is reused, so a new message replaces the current one instead of queuing behind
		// it.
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

	/*
	 * Shows a dialog prompting the user for an action
	 * @param prompt The prompt for the user
	 * @param listener Listener for the "Yes" and "No" actions
	 */
	private void showConfirmDialog(final String prompt,
									final DialogInterface.OnClickListener listener,
									DialogInterface.OnCancelListener cancelListener) {
		// The same listener is given to both builder button calls, so it has to tell the buttons
		// apart by its which argument, as the callers do with BUTTON_POSITIVE.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * False for null; otherwise true unless the string equals lastBadHtml.
	 */
	private boolean isNewHtml(final String trackInfoDescription2) {
		return trackInfoDescription2 != null &&
				!trackInfoDescription2.equals(lastBadHtml);
	}

	/**
	 * Publishes an empty template list with this screen's folder, owner and shuffle mode, then
	 * sends the resource array ids. The manager rebuilds the list and, with SAVE_AFTER_EXPANDING,
	 * saves it to the JSON file. The spinner runs until PLAYLIST_EXPANDED or an expansion error.
	 */
	private void requestPlaylistExpansion() {
		Intent playlistIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009968_4a5e9f12dd.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614009968_4a5e9f12dd/radio_playlist_130";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlayMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614009968_4a5e9f12dd_PlaylistManager.setCurrentPlaylist(builder.build());

		playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_files);
		playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_titles);
		playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_descriptions);
		playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009968_4a5e9f12dd_track_types);
		playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009968_4a5e9f12dd_playlist.json");
		playlistIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(playlistIntent);

		startRefreshSpinner();
	}

	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		// The adapter is created once and afterwards only given the new list, so the view keeps
		// its state.
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
			recyclerView.setAdapter(
					new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009968_4a5e9f12dd));
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}
		restoreListScroll();

		if (playlist != null) {
			if (audioService != null) {
				boolean playerThisPlaylist = false;
				// Autoplay starts a track when the service is stopped, or when it is paused on
				// another list. A service already playing is left alone. The request is cleared
				// either way, so it is tried only once.
				if (autoPlayTrack >= 0) {
					playerThisPlaylist = playlist.isSameAs(audioService.getPlaylist());

					if (audioService.isStopped()) {
						playTrack(autoPlayTrack);
					} else if (audioService.isPaused()) {
						if (!playerThisPlaylist) {
							playTrack(autoPlayTrack);
						}
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playerThisPlaylist = playlist.isSameAs(audioService.getPlaylist());

					if (audioService.isStopped()) {
						playTrack(0);
					} else if (audioService.isPaused()) {
						if (!playerThisPlaylist) {
							playTrack(0);
						}
					}
					autoPlayPending = false;
				}
			}
		}
	}

	/**
	 * Records the text in statusText even when the title view is not found, so it can be saved and
	 * shown again later.
	 */
	private void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Stopping also forces the time label visible, so it does not stay hidden after an "off"
	 * blink.
	 */
	private void stopBlinking() {
		if (blinker != null && timeCurrentView != null) {
			blinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the play time visibility while playback is paused
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		// Each tick flips the time label between visible and invisible.
		@Override
		public void run() {
			if (timeCurrentView != null) {
				if (blinkOn) {
					timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					timeCurrentView.setVisibility(View.INVISIBLE);
				}
				blinkOn = !blinkOn;
			}
		}
	}
	);

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Shows the service position, with -1 shown as "0:00". It posts itself again one
			// second later only while the service is playing, using the seek bar or the time label
			// as the poster.
			if (audioService != null) {
				if (seekBar != null) {
					int seekPos = audioService.getCurrentPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setTimeText(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(seekPos);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					int seekPos = audioService.getCurrentPosition();
					if (seekPos != -1) {
						setTimeText(TimeFormatter.format(seekPos));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

}
