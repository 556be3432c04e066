/*
 * An activity that shows an audio playlist of radio tracks in a RecyclerView, with play, pause and
 * stop controls, and drives playback through a bound AudioService. The playlist is either built
 * directly from resource arrays in onCreate or loaded and expanded by the PlaylistManager service,
 * whose results come back as local broadcasts to PlaylistManagerReceiver. onStart binds the
 * playback service and registers three local receivers; onStop saves an expandable playlist,
 * unbinds, unregisters and stops UI timers. Service state broadcasts update the buttons, the
 * elapsed time and the blinking pause indicator. Long presses open a context menu whose groups
 * route through onContextItemSelected to the track info dialogs, the permission flow for setting
 * ringtones, sharing, and the download actions.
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
import android.graphics.Color;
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
 * The activity listens to three sources of input: taps on its own control buttons through onClick,
 * taps on playlist rows through onTrackClick, and long presses on rows through
 * onCreateTrackContextMenu.
 */
public class Shoutcastradio_1614008646_085247156c extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	/**
	 * Sentinel for autoPlayTrack meaning that no track was requested; the field is reset to it
	 * after each auto-play attempt so that a later bind or playlist reload does not start the same
	 * track again.
	 */
	private static final int AUTO_PLAY             = -1;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone request.
	 */
	private static final int REQUEST_WRITE_SETTINGS        = 50;

	/**
	 * The three STORAGE_PERMISSION values serve twice: as context-menu group ids in
	 * onCreateTrackContextMenu and as runtime permission request codes, so onContextItemSelected
	 * and onRequestPermissionsResult can switch on the same constants.
	 */
	private static final int STORAGE_PERMISSION_RINGTONE   = 1;

	/**
	 * Each reason maps to a RingtoneManager type in requestStoragePermission and in
	 * onRequestPermissionsResult; this one maps to TYPE_NOTIFICATION.
	 */
	private static final int STORAGE_PERMISSION_NOTIFICATION = 2;

	/**
	 * Maps to RingtoneManager.TYPE_ALARM in the same two switches.
	 */
	private static final int STORAGE_PERMISSION_ALARM         = 3;

	// Context menu groups
	private static final int SHARE_TRACK_INFO        = 4;

	/**
	 * Group for the track info entry; its menu item id carries the track position, as it does for
	 * every group here.
	 */
	private static final int CONTEXT_MENU_TRACK_INFO = 6;

	/**
	 * The download and playback groups from here on are handled in onContextItemSelected; each
	 * item id is a playlist position that is looked up again in the current playlist.
	 */
	private static final int DOWNLOAD_AND_PLAY_TRACK = 11;

	private static final int DOWNLOAD_TRACK          = 12;

	private static final int CANCEL_TRACK_DOWNLOAD   = 13;

	private static final int PLAY_TRACK              = 14;

	private static final int START_TRACK             = 15;

	private static final int PAUSE_TRACK             = 16;

	private static final int STOP_TRACK              = 17;

	private static final int STOP_AND_DELETE_TRACK   = 18;

	private static final int DELETE_TRACK_DOWNLOAD   = 19;

	// Dialog ids
	private static final int TRACK_INFO_DIALOG              = 2;

	/**
	 * Dialog ids come from a separate id space from the menu groups above, so sharing the values 2
	 * and 3 with the storage-permission groups does not collide.
	 */
	private static final int GET_TRACK_INFO_PROGRESS_DIALOG = 3;

	private static boolean shouldRestore = true;

    /**
     * One ad helper shared by every instance of this activity; shouldShowAds queries it.
     */
    private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

	/**
	 * Set only by applyToolbarColors when the primary color is not white, and then painted onto
	 * the music controls.
	 */
	private int listBackgroundColor;

	/**
	 * Set by cacheConnection; when it is null, the download and delete actions fall back to
	 * sending intents to AudioCacheService instead of calling it directly.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * Filled in by playbackConnection and cleared in onDestroy; nearly every path null-checks it
	 * because broadcasts and clicks can arrive before binding or after teardown.
	 */
	private AudioService audioService;

	/**
	 * Mirrors the text last written to the title view; it is saved in the instance state and
	 * compared against the no_track string when deciding whether to clear the status.
	 */
	private String statusText;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so each start registers it exactly once.
	 */
	private PlaylistManagerReceiver playlistReceiver;

	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private LocalBroadcastManager localBroadcastManager;

	private boolean cacheBound;

	/**
	 * Cancelled and dropped in onStop so that no list refresh from it runs while the activity is
	 * hidden.
	 */
	private CacheSyncTask cacheTask;

	/**
	 * Icon and text tint for the control bar; applyToolbarColor replaces it with a color taken
	 * from the toolbar theme or passed in by applyToolbarColors.
	 */
	private int toolbarIconColor = 0xDFFFFFFF;

	/**
	 * The trackInfo fields hold the contents of the track info dialog; showTrackInfoDialog fills
	 * them, onPrepareDialog reads them, and onSaveInstanceState and onCreate carry them across
	 * recreation.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * True while the track info dialog is up; its button and cancel listeners clear it, and when
	 * it is true onCreate asks for a playlist with a maximum age of zero.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose info is being fetched; it must be set before
	 * showDialog(GET_TRACK_INFO_PROGRESS_DIALOG), because onPrepareDialog reads it to start the
	 * fetch.
	 */
	AudioItem pendingItem;

	/**
	 * The fetch task that is running, so the progress dialog's cancel listener and onDestroy can
	 * cancel it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * A live stream whose uri equals this value skips the network fetch and goes straight to an
	 * empty info dialog; the value is kept in the saved instance state.
	 */
	volatile String lastErrorHtml;

	/**
	 * Whether Playlist.isExpandable reported that the resource arrays need expanding; it decides
	 * between loading through the manager and building in place, and it gates saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, track 0 is played once both the playlist and the service are ready;
	 * onServiceConnected and updatePlaylistAdapter both consume it.
	 */
	private boolean autoPlayPending;

	private boolean retainingInstance;

	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;

	/**
	 * Non-null only after onCreateOptionsMenu keeps the refresh entry; the refresh animation
	 * methods need it to expand or collapse the action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records that a refresh animation was requested before the menu existed; onCreateOptionsMenu
	 * replays it and the flag is also saved in the instance state.
	 */
	private boolean refreshAnimating;

	/**
	 * Whether the options menu keeps its refresh entry; it is set for expandable playlists.
	 */
	private boolean refreshNeeded;

	/**
	 * The playlist shown in the list; loaded or expanded playlists replace it, and
	 * onServiceConnected may swap in the service's own instance when both describe the same list.
	 */
	private Playlist playlist;

	private PlaylistLoader cacheClient;

	/**
	 * Looked up lazily in the Stopped branch of AudioServiceReceiver and nulled in onStop so that
	 * a stale view is not reused.
	 */
	private SeekBar seekBar;

	/**
	 * Found lazily by setElapsedText; it is also the view that progressUpdater posts itself to and
	 * that the blink timer shows and hides.
	 */
	private TextView elapsedView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private View trackInfoView;

	/**
	 * Index passed to TrackLabels for the fallback share text; -1 until onCreate picks the
	 * default.
	 */
	int listeningIndex = -1;

	/**
	 * Reason of a ringtone request that is waiting on a permission dialog or on the settings
	 * screen; -1 means nothing is pending, and every outcome resets it.
	 */
	private int pendingPermissionRequest = -1;

	/**
	 * Despite its name, this holds the playlist position of the pending request, and it is passed
	 * as the location to setAsRingtone.
	 */
	private int pendingRingtoneType = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single Toast is reused so that a new message replaces the text of the one on screen
	 * instead of queueing another toast.
	 */
	private Toast toast = null;

	private int toolbarTextColor = 0xDFFFFFFF;

	/**
	 * serviceBound is true between onServiceConnected and onStop; bindRequested stops onStart and
	 * playTrack from issuing a second bindService while the first is still pending.
	 */
	private boolean serviceBound = false;

	private boolean bindRequested = false;

	/**
	 * These three flags gate both adding the ringtone, notification and alarm entries to the
	 * context menu and acting on them when they are selected.
	 */
	private boolean ringtoneAllowed = false;

	private boolean notificationAllowed = false;

	private boolean alarmAllowed = false;

	private boolean shareMenuEnabled = true;

	private boolean shareActionEnabled = true;

	/**
	 * Current phase of the blink; it flips on every tick of the blink timer.
	 */
	private boolean titleVisibleToggle = false;

	/**
	 * Created with the activity so that work posted from task callbacks runs on the thread that
	 * created the activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * Cached title view; playTrack and onStop null it, which both forces a fresh lookup and lets
	 * refreshPlaybackUi rewrite the now-playing text.
	 */
	private TextView titleView;

	private int displayRotation = -1;

	/**
	 * Track index taken from the "AutoPlayTrack" extra on a fresh start; it is consumed once by
	 * onServiceConnected or updatePlaylistAdapter and then reset to AUTO_PLAY.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection playbackConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder exposes the service through a reference whose get() may return null,
			// which is why the later steps check audioService again.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			
			serviceBound = true;
			
			// Always ensure the UI is up-to-date.
			refreshPlaybackUi();

			// Reconnecting to a paused session of this playlist restarts the blinking elapsed time
			// that onStop stopped.
			if ((audioService != null) && isPlayingCurrentPlaylist()) {
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused && blinkController != null) {
					blinkController.start();
				}
			}

			// Reconciles the two playlists: an empty service gets ours; a service holding an
			// equivalent list (isSameAs) has its instance adopted here, so that both sides share
			// the current index and state; a service holding a different list is left alone.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else {
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				// An explicit auto-play track wins over the plain pending flag. For example, an
				// intent with AutoPlayTrack 2 plays position 2 and puts the field back to -1, so
				// later reconnects play nothing.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = AUTO_PLAY;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference, so code that checks
			// only for null may still call into it.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Unwraps the cache service the same way as the playback connection, names its current
			// cache data file, and merges in the activity-specific cache file.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;

			audioCacheService.setCurrentName("audio_cache.dat");
			audioCacheService.mergeAndLoad("Shoutcastradio_1614008646_085247156c_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheClient = null;
		}
	};

	/**
	 * Each tick toggles the visibility of the elapsed time; titleVisibleToggle starts false, so
	 * the first tick hides it, the second shows it, and so on while paused.
	 */
	private BlinkTimer blinkController = new BlinkTimer(new Runnable() {

		public void run() {
			if (elapsedView != null) {
				elapsedView.setVisibility(titleVisibleToggle ? TextView.VISIBLE : TextView.INVISIBLE);
				titleVisibleToggle = !titleVisibleToggle;
			}
		}

	});

	/**
	 * Polls the service position once a second and reposts itself only while the service reports
	 * playing, so the chain ends by itself on pause or stop; a position of -1 is shown as 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setElapsedText(TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(currentPosition);
						setElapsedText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater,1000);
					}
				}
				else {
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						setElapsedText(TimeFormatter.format(currentPosition));
					}
					else {
						setElapsedText("0:00");
					}
					if (audioService.isPlaying()) {
						elapsedView.postDelayed(progressUpdater,1000);
					}
				}
			}
		}
	};

	/**
	 * Syncs the control bar with the service, but only when the service is playing this activity's
	 * playlist; otherwise the controls are left as they are.
	 */
	private void refreshPlaybackUi() {
		if ((audioService != null) && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The now-playing text is written only while titleView is uncached, which
				// playTrack and onStop force by nulling it.
				if (titleView == null) {
					setStatusText(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getCurrentPosition();
				setElapsedText(
						(currentPosition != -1) ?
						TimeFormatter.format(currentPosition)
						: "0:00"
				);
				if (audioService.isPlaying()) {
					if (elapsedView != null) {
						// Removing any queued updater before posting keeps repeated refreshes from
						// starting parallel one-second loops.
						elapsedView.removeCallbacks(progressUpdater);
						elapsedView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else {
				setElapsedText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void savePlaylist() {
		// The playlist travels to the manager through its static current-playlist slot, which is
		// filled before startService; the SAVE intent carries only the file name.
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.action.SAVE", null, Shoutcastradio_1614008646_085247156c.this, Shoutcastradio_1614008646_085247156c_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008646_085247156c_playlist.json");
		Shoutcastradio_1614008646_085247156c_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private String buildTrackLabel(AudioItem item) {
		// Builds "title (artist, album, year)" using only the parts that are present, adds a
		// shareable uri after a space, and wraps the result in listening_to. For example, title
		// "Song", artist "A", no album and year "1999" give "Song (A, 1999)".
		String result = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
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
				result = title;
			}
			else {
				// Without a title, only the item's uri is used; with neither, an empty string is
				// still passed to listening_to.
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					result = item.uri;
				}
			}
		}
		result = getString(R.string.listening_to, result);
		return result;
	}

	private void loadPlaylist(long maxAge) {
		// Asks the manager to load the saved JSON playlist, limited to maxAge milliseconds; the
		// outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// PlaylistManagerReceiver.
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.action.LOAD", null, Shoutcastradio_1614008646_085247156c.this, Shoutcastradio_1614008646_085247156c_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008646_085247156c_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void showTrackInfoDialog(final AudioItem item, final ShoutcastInfo info) {
		// The task and pending item are cleared at once, but the dialog work is posted to the
		// handler so that it runs on the handler's thread, whoever calls this.
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					
					// The progress dialog is removed before the info dialog is shown, so the two
					// are never on screen together.
					removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG);

					String eol = System.getProperty("line.separator");
					// Comparing by identity with ShoutcastInfo.empty() treats that shared instance
					// as "no metadata"; the progress dialog passes it when a live stream's uri
					// matches lastErrorHtml.
					if (info != null && info != ShoutcastInfo.empty()) {
						// A non-empty song title from the stream is placed under the item title,
						// separated by a blank line.
						if (info.getSongTitle().length() > 0) {
							trackInfoTitle
									= (item.title
									+ eol + eol
									+ info.getSongTitle());
						}
						else {
							trackInfoTitle = item.title;
						}
						// Builds the stream block one line each: online or offline (online when
						// streamStatus is non-zero), current and unique listeners, peak, maximum
						// and bitrate.
						trackInfoShoutcast
								= getString((info.streamStatus != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
								+ eol + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
								+ eol + getString(R.string.metadata_peak_listeners, info.peakListeners)
								+ eol + getString(R.string.metadata_max_listeners, info.maxListeners)
								+ eol + getString(R.string.metadata_bitrate, info.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are blanked so that onPrepareDialog hides those rows
					// for stream info.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// A newly fetched dialog starts scrolled to the top; only a restored dialog
					// reuses a saved offset.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
				}

			});
		}
	}

	/**
	 * Static entry point through which other classes in this package deliver fetched stream info
	 * to a given activity.
	 */
	static void showStreamInfo(Shoutcastradio_1614008646_085247156c activity, AudioItem item, ShoutcastInfo info) {
		activity.showTrackInfoDialog(item, info);
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		// The mode is applied to both this playlist and the service's playlist, which can be a
		// different object, and is then stored as PLAYLIST_MODE with commit, which writes
		// synchronously.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", shuffleMode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		// Goes through audioService.setRepeatMode rather than its playlist field, updates the
		// local playlist and stores REPEAT_MODE the same way as the shuffle mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// The same listener is attached to both buttons; callers tell them apart by the which
		// argument, as in the permission dialogs.
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.a(listener)
				.b(listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when the service is playing this playlist; in every other case play
		// is shown. The button views are looked up lazily and skipped if absent.
		boolean showPause = (playing && isPlayingCurrentPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean isNewErrorHtml(String html) {
		// A null uri returns false and is treated as already failed, so the caller shows empty
		// info instead of fetching.
		return (html != null && !html.equals(lastErrorHtml));
	}

	private void requestStoragePermission(int permissionReason, final int trackIndex) {
		// Stores the reason and position first, because both the rationale dialog and
		// onRequestPermissionsResult read them back from the fields rather than from parameters.
		pendingPermissionRequest = permissionReason;
		pendingRingtoneType = trackIndex;
		if (ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user; the permission is requested
				// again once the user accepts it.
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button goes on to request the permission,
								// using the stored reason as the request code; any other button
								// clears the pending request.
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Shoutcastradio_1614008646_085247156c.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionRequest);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										pendingPermissionRequest = -1;
										pendingRingtoneType = -1;
										break;

									default:
										pendingPermissionRequest = -1;
										pendingRingtoneType = -1;
										break;
								}
							}

						},
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionRequest = -1;
								pendingRingtoneType = -1;
							}

						});

			} else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionReason);
			}
		}
		else {
			// With storage access already granted, the ringtone is set at once and the pending
			// fields are reset, since no result callback will arrive.
			switch (permissionReason) {
				case STORAGE_PERMISSION_RINGTONE:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case STORAGE_PERMISSION_NOTIFICATION:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case STORAGE_PERMISSION_ALARM:
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingPermissionRequest = -1;
			pendingRingtoneType = -1;
		}
	}

	// Carries the service's current track and state over to a reloaded playlist
	private void mergePlaylist(Playlist newPlaylist) {
		// If the service holds a playlist other than the current one and it does not match the new
		// list, the service is left untouched; otherwise the service's current track is carried
		// into the new list before the new list is installed. With no service playlist, the new
		// list is installed directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Keeps the service's index only while it still points at the service's
					// current item; otherwise the item is searched in the new list, first by item
					// and then by uri. For example, a stale index 4 with the item now at position
					// 2 becomes 2.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 from a failed search is not valid, so the new list keeps its
					// own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied over so that the list shows the same playing or
				// paused state after the swap.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void showToast(String message) {
		// Empty or null messages are ignored, which lets callers pass null to change a mode
		// silently.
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

	private void requestWriteSettingsPermission(int permissionReason, final int trackIndex) {
		// Sends the user to the system write-settings screen for this package; onActivityResult
		// with REQUEST_WRITE_SETTINGS then continues to the storage permission step if access was
		// granted.
		pendingPermissionRequest = permissionReason;
		pendingRingtoneType = trackIndex;
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent grantPermission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								grantPermission.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
								startActivityForResult(grantPermission, REQUEST_WRITE_SETTINGS);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								pendingPermissionRequest = -1;
								pendingRingtoneType = -1;
								break;

							default:
								pendingPermissionRequest = -1;
								pendingRingtoneType = -1;
								break;
						}
					}

				},
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingRingtoneType = -1;
					}

				});

	}

	private void setElapsedText(String text) {
		// Looks up the view only once it is needed and does nothing if the layout has no
		// time_current view.
		if (elapsedView == null) {
			elapsedView = (TextView) findViewById(R.id.time_current);
		}
		if ((elapsedView != null)) {
			elapsedView.setText(text);
		}
	}

	private void playTrack(int position) {
		// The cursor moves even when nothing is played afterwards, for example when the service is
		// not bound yet.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// Playback starts only when the adapter has an item at the position and a service
		// reference exists; recyclerView is assumed to be set, as onCreate does.
		if ((adapter != null ? (AudioItem) adapter.getItem(position) : null) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			// The play request is sent through startService with the track index so that playback
			// does not depend on this activity's binding.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
			startService(playIntent);
			titleView = null;
			// If not bound yet, the same intent is used to bind and the UI is refreshed later in
			// onServiceConnected instead of here.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlaybackUi();
		}
	}

	private void applyToolbarColor(int secondaryColor) {
		// White means "use the theme": the icon color is taken from the toolbar theme's
		// foreground, and if that theme is missing the previous icon color stays. The text color
		// then defaults to the icon color and is refined from the theme's secondary color.
		if (secondaryColor == Color.WHITE) {
			int theme = ThemeUtils.getAttributeResourceId(Shoutcastradio_1614008646_085247156c.this, R.attr.toolbar_theme);
			if (theme != 0) {
				Context bg = ThemeUtils.createThemedContext(Shoutcastradio_1614008646_085247156c.this, theme);
				secondaryColor = ThemeUtils.getForegroundColor(bg);
				toolbarIconColor = secondaryColor;
			}
		}
		else {
			toolbarIconColor = secondaryColor;
		}

		toolbarTextColor = toolbarIconColor;
		int theme = ThemeUtils.getAttributeResourceId(Shoutcastradio_1614008646_085247156c.this, R.attr.toolbar_theme);
		if (theme != 0) {
			Context bg = ThemeUtils.createThemedContext(Shoutcastradio_1614008646_085247156c.this, theme);
			toolbarTextColor = ThemeUtils.getSecondaryColor(bg, toolbarIconColor);
		}

		// Tints the play, pause and stop images and colors the title and time texts, each only if
		// the layout contains it.
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackText = (TextView)findViewById(R.id.track_title);
		if (trackText != null) {
			trackText.setTextColor(toolbarIconColor);
		}

		TextView trackTime = (TextView)findViewById(R.id.time_current);
		if (trackTime != null) {
			trackTime.setTextColor(toolbarIconColor);
		}

		ImageView stopImage = (ImageView)findViewById(R.id.stop);
		if (stopImage != null) {
			stopImage.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setStatusText(String text) {
    	// The text is stored even when no title view exists, so it can be saved and restored with
    	// the instance state.
    	statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	private void setAsRingtone(int location, int type) {
		// Checks run in order: storage mounted, a playlist, a valid index, not a live stream, and
		// not a ringtone on a device without telephony; each failure shows a long toast. Only a
		// request that passes all of them reaches SetRingtoneService.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(location)) {
					item = playlist.getItem(location);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						String typeName = getRingtoneTypeLabel(type);
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, typeName),
								Toast.LENGTH_LONG
						).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG
						).show();
					}
					else {
						// The service gets the item, the playlist's asset folder and the
						// RingtoneManager type; its result returns as a broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(Shoutcastradio_1614008646_085247156c.this, SetRingtoneService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG
					).show();
				}
			}
			else {
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
				).show();
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
					Toast.LENGTH_LONG
			).show();
		}
	}

	private String getRingtoneTypeLabel(int type) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException instead of returning a label.
		int messageId = 0;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				messageId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				messageId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				messageId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);

		}
		return getString(messageId);
	}

	private static String getEventPrefix() {
		// Lower-casing "Radio" yields the prefix "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	@Override public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override protected final String getActivityTypeName() {
		return "Radio";
	}

	@Override protected final String getActivityTitle() {
		
		return getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
	}

	@Override protected final boolean shouldShowAds() {
		boolean result;
		// Asks the shared helper whether ads are enabled for this activity under the "none" key.
		result = helper.isEnabled(this, "none");
		return result;
	}

	private void expandPlaylist() {
		// Puts an empty model playlist carrying the asset folder and the mode settings into the
		// manager's slot, then sends EXPAND with the four resource array ids, the file name and a
		// request to save afterwards; the outcome arrives as PLAYLIST_EXPANDED or as ERROR, and
		// both stop the animation started here.
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614008646_085247156c_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Shoutcastradio_1614008646_085247156c.this);
		builder.assetFolder = "Shoutcastradio_1614008646_085247156c/radio_playlist_106";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Playlist model = builder.build();
		Shoutcastradio_1614008646_085247156c_PlaylistManager.setCurrentPlaylist(model);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008646_085247156c_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008646_085247156c_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008646_085247156c_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008646_085247156c_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008646_085247156c_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	private void updatePlaylistAdapter() {
		// The adapter is created once, with this activity as context, click listener and menu
		// listener, and later only has its playlist swapped; the saved scroll position is restored
		// after both.
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(
					Shoutcastradio_1614008646_085247156c.this,
					Shoutcastradio_1614008646_085247156c.this,
					Shoutcastradio_1614008646_085247156c.this,
					playlist,
					R.layout.audio_list_row_shoutcastradio_1614008646_085247156c
			);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		// If auto-play is pending, play the requested or the first track
		if (playlist != null && audioService != null) {
			// Auto-play starts only if the service is stopped, or paused on another playlist, so
			// that a session already playing this list is not restarted; the request is consumed
			// either way. For example, a stopped service with autoPlayTrack 3 plays position 3.
			if (autoPlayTrack >= 0) {
				boolean playlistOutOfSync = !playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && playlistOutOfSync)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = AUTO_PLAY;
				autoPlayPending = false;
			}
			else if (autoPlayPending) {
				boolean playlistOutOfSync = !playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && playlistOutOfSync)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	private SharedPreferences getAudioPreferences() {
		// A named private preferences file that holds PLAYLIST_MODE and REPEAT_MODE, separate from
		// the activity's own preferences used for the list position.
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Falls back in order: this playlist's mode, then the service's mode, then SEQUENTIAL when
		// neither exists.
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void restoreListPosition() {
		// Reads listIndex from the activity's own preferences, defaulting to the top of the list.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int scrollListIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(scrollListIndex);
			}
		}
	}

	private void saveListPosition() {
		// Stores the first fully visible row, with NO_POSITION mapped to 0, and the playlist's
		// playback state and current track next to it.
		if (layoutManager != null) {
			int scrollListIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (scrollListIndex == RecyclerView.NO_POSITION) {
				scrollListIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor ed = prefs.edit();
				if (ed != null) {
					ed.putInt("listIndex", scrollListIndex);

					if (playlist != null) {
						ed.putString(
								"playerState",
								playlist.playbackState.name()
						);
						ed.putInt("currentTrack", playlist.getCurrentIndex());
					}

					// Commit so that the changes are guaranteed to be present later
					ed.commit();
				}
			}
		}
	}

	private boolean isPlayingCurrentPlaylist() {
		// Central guard used by the receivers and controls: true only when the service's playlist
		// describes the same list as this activity's.
		return ((audioService != null)
				&& (playlist != null)
				&& playlist.isSameAs(audioService.getPlaylist()));
	}

	/** Helper for handling Android 6.0 permission requirements
	 * 
	 * @return true if the running OS doesn't require runtime permissions or if writing system settings is allowed
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	private boolean hasTelephony() {
		boolean result;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
		// blocks ringtones.
		result = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	private static boolean isExternalStorageMounted() {
		// External storage counts only when it is mounted read-write; MEDIA_MOUNTED_READ_ONLY
		// fails this check.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@Override 
	protected final void setContentLayout() {
		
		setContentView(R.layout.audio_main);

	}

	@Override public final void loadAds() {
		super.loadAds();
		
		AdLoader.loadBannerAd(
				this,
				(LinearLayout) findViewById(R.id.contentAdLayout)
		);
		
	}

	@Override public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
	) {
		switch (requestCode) {
			case REQUEST_WRITE_SETTINGS:
				// Returning from the settings screen with access granted re-enters the storage
				// permission step for the stored request; without access the pending request is
				// dropped.
				if (canWriteSettings()) {
					// Retry the stored storage request
					if (pendingPermissionRequest != -1 && pendingRingtoneType != -1) {
						requestStoragePermission(pendingPermissionRequest, pendingRingtoneType);
					}
				}
				else {
					pendingPermissionRequest = -1;
					pendingRingtoneType = -1;
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onUserLeaveHint() {
		return;
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and sends the current index, or 0 without a
	 * playlist; pause and stop need only the service. Previous and next go to the service when it
	 * plays this list, and otherwise only move the local cursor and redraw.
	 */
	@Override public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						Intent playIntent
								= new Intent(audioService.getPlayAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
						int currentIndex = 0;
						if (playlist != null) {
							currentIndex = playlist.getCurrentIndex();
						}
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", currentIndex);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						startService(playIntent);
						String actionName = getEventPrefix();
						String label = getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
					}
					break;

				case R.id.pause:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.prev:
					if (isPlayingCurrentPlaylist()) {
						Intent intent = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.moveToPrevious();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
						).show();
					}
					break;

				case R.id.next:
					if (isPlayingCurrentPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
						).show();
					}
					break;

				// Shuffle toggles between SEQUENTIAL and SHUFFLE, using the mode getShuffleMode
				// reports.
				case R.id.indicator_shuffle:
					if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
						setShuffleMode(
								Playlist.ShuffleMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on)
						);
					}
					else {
						setShuffleMode(
								Playlist.ShuffleMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off)
						);
					}
					break;

				case R.id.indicator_repeat:
					// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, and back to OFF; without
					// a playlist the cycle starts from OFF.
					Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
					switch (currentMode) {
						case OFF:
							setRepeatMode(
									Playlist.RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song)
							);
							break;

						case ONE_TRACK:
							setRepeatMode(
									Playlist.RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs)
							);
							break;

						case ALL_TRACKS:
							setRepeatMode(
									Playlist.RepeatMode.OFF,
									getString(R.string.repeat_is_off)
							);
							break;
					}
					break;

				default:
					break;
			}
		}
	}

	// Handle clicks from the context menus
	@Override public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the playlist position and the group id the action, so one handler
		// serves every row; an id of -1 and any unknown group go to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
				// Only the pending item is stored and the progress dialog shown; onPrepareDialog
				// for that dialog starts the actual fetch.
				case CONTEXT_MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							pendingItem = audioItem;
							showDialog(GET_TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;

				// When system settings are not writable, the settings screen comes first and the
				// storage permission afterwards; otherwise the storage step runs at once.
				case STORAGE_PERMISSION_RINGTONE:	// Attempt to set the ringtone at this position
					if (ringtoneAllowed) {
						if (canWriteSettings()) {
							requestStoragePermission(STORAGE_PERMISSION_RINGTONE, position);
						}
						else {
							requestWriteSettingsPermission(STORAGE_PERMISSION_RINGTONE, position);
						}
					}
					break;

				case STORAGE_PERMISSION_NOTIFICATION:	// Attempt to set the notification sound at this position
					if (notificationAllowed) {
						if (canWriteSettings()) {
							requestStoragePermission(STORAGE_PERMISSION_NOTIFICATION, position);
						}
						else {
							requestWriteSettingsPermission(STORAGE_PERMISSION_NOTIFICATION, position);
						}
					}
					break;

				case STORAGE_PERMISSION_ALARM:	// Attempt to set the alarm sound at this position
					if (alarmAllowed) {
						if (canWriteSettings()) {
							requestStoragePermission(STORAGE_PERMISSION_ALARM, position);
						}
						else {
							requestWriteSettingsPermission(STORAGE_PERMISSION_ALARM, position);
						}
					}
					break;

				// Shares the formatted label of the long-pressed item as plain text; a missing
				// playlist or item shows an error toast and no chooser.
				case SHARE_TRACK_INFO:
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String intentText = buildTrackLabel(audioItem);
								if (intentText.length() == 0) {
									intentText = getString(R.string.listening_to, TrackLabels.getLabel(this, listeningIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, intentText);
							}
							else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG
								).show();
							}
						}
						else {
							Toast.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG
							).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				// The download is given a PendingIntent that starts playback of this position once
				// the file is ready. The playlist id, manager prefix and a load intent travel with
				// it, so the service can rebuild the playlist even if this activity is gone by
				// then. The two IdGenerator.next() calls give each PendingIntent its own request
				// code, so they do not replace each other.
				case DOWNLOAD_AND_PLAY_TRACK:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only downloadable, non-live items qualify; other items fall through
						// silently.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							int pendingIntentId = IdGenerator.next();
							Playlist restorePlaylist = playlist;
							String title = audioItem.title;
							Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
							if (restorePlaylist != null) {
								playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", restorePlaylist.id);
							}
							playIntent.putExtra(
									"com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
									Shoutcastradio_1614008646_085247156c_PlaylistManager.getKeyPrefix()
							);
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
							}
							Intent loadPlaylistIntent = Shoutcastradio_1614008646_085247156c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614008646_085247156c_playlist.json");
							PendingIntent onPlaylistLoadedIntent
									= PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0);
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", onPlaylistLoadedIntent);

							PendingIntent startPlayingIntent
									= PendingIntent.getService(this, pendingIntentId, playIntent, 0);
							if (startPlayingIntent != null) {
								// A bound cache service is given the play intent directly;
								// otherwise a DOWNLOAD intent with AUTOPLAY true carries it to the
								// service.
								if (audioCacheService != null) {
									audioCacheService.startDownload(audioItem.uri, false, true, startPlayingIntent);
									String downloadActionName = getEventPrefix();
									String downloadLabel = getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
								}
								else {
									// Ask the service to download
									Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
									intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", startPlayingIntent);
									startService(intent);
									String downloadActionName = getEventPrefix();
									String downloadLabel = getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
								}
							}
							else {
								Toast.makeText(
										this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG
								).show();
							}
						}
					}
					break;

				// Downloads without playing afterwards, again falling back to an intent with
				// AUTOPLAY false when the cache service is not bound.
				case DOWNLOAD_TRACK:
					if (playlist != null) {
						Intent intent;
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri);
							}
							else {
								// Use the service to download
								intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case CANCEL_TRACK_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent fallback for
					// it.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
					break;

				// Deletes the cached copy directly when the cache service is bound, or through a
				// DELETE intent otherwise.
				case DELETE_TRACK_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(audioItem.uri);
							}
							else {
								// Use the service to delete the item from the cache
								Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
								startService(intent);
							}
						}
					}
					break;

				case PLAY_TRACK:
				case START_TRACK:
					playTrack(position);
					String actionName = getEventPrefix();
					String label = getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
					break;

				// Pause and stop act only when the position is the current index of the playlist
				// the service is playing; for other rows nothing happens.
				case PAUSE_TRACK:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							Intent pauseIntent
									= new Intent(audioService.getPauseAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;

				case STOP_TRACK:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							Intent stopIntent
									= new Intent(audioService.getStopAction(), null, Shoutcastradio_1614008646_085247156c.this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;

				case STOP_AND_DELETE_TRACK:
					// Stops playback first when the row is the current one, then resets the stored
					// progress for the item's uri to 0; the list is redrawn only if something
					// changed.
					boolean changed = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stopPlayback();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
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

				default:
					return super.onContextItemSelected(item);

			}
			return true;		
		}
		return super.onContextItemSelected(item);
	}

		@Override public void onCreate(Bundle savedInstanceState) {
			// Sets up the controls and list, restores saved state, reads the auto-play request on
			// a fresh start, and then either loads or builds the playlist unless the manager is
			// already busy with it.
			super.onCreate(savedInstanceState);
			
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
	
			setActivityTitle(R.string.Shoutcastradio_1614008646_085247156c_activity_title);

			// If there is a music controls view stub, inflate the layout
			ViewStub musicControlsView = (ViewStub) findViewById(R.id.music_controls);
			// Inflates the radio controls into the stub; ViewStub.NO_ID leaves the inflated root's
			// own id in place, and a failed inflate hides the stub.
			if (musicControlsView != null) {
				musicControlsView.setLayoutResource(R.layout.radio_controls);
				musicControlsView.setInflatedId(ViewStub.NO_ID);
				View musicControls = musicControlsView.inflate();
				if (musicControls == null) {
					musicControlsView.setVisibility(View.GONE);
				}
			}

			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}
			if(playButton != null){
				playButton.setOnClickListener(this);
			}

			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}
			if(pauseButton != null){
				pauseButton.setOnClickListener(this);
			}

			if (stopButton == null) {
				stopButton = (ImageButton) findViewById(R.id.stop);
			}
			if (stopButton != null) {
				stopButton.setOnClickListener(this);
			}

			// The layout must contain the recycler; later code calls recyclerView without null
			// checks.
			recyclerView = (RecyclerView)findViewById(R.id.recycler);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

			// Picks the default label index only if none is set, so the value survives if onCreate
			// runs on an instance that already has one.
			if (listeningIndex == -1) {
				listeningIndex = TrackLabels.getDefaultIndex(this);
			}

			// Detect if the disposition of showing metadata was restored in the state
			boolean restoreShowingTrackInfo = false;
			// Restores the dialog, status and refresh state saved by onSaveInstanceState; a saved
			// pending item marks a track info fetch that was in progress.
			if (savedInstanceState != null) {
				// Restore any pending metadata item
				showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

				lastErrorHtml = savedInstanceState.getString("LastBad7Html");

				pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
				restoreShowingTrackInfo |= (pendingItem != null);

				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
				trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

				// Restore the status text
				statusText = savedInstanceState.getString("StatusText");
				if (statusText != null) {
					setStatusText(statusText);
				}

				refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}

			Intent intent = getIntent();
			// The auto-play extra is read only on a fresh start, so recreating the activity after
			// a rotation does not replay the track.
			if (intent != null && savedInstanceState == null) {
				autoPlayTrack = intent.getIntExtra("AutoPlayTrack", AUTO_PLAY);
				intent.getBooleanExtra("fromNotification", false);
			}

			autoPlayPending = false;

			// When the manager is idle, an expandable playlist is loaded from its saved file, and
			// a plain one is built from the four resource arrays and shown at once.
			if (!Shoutcastradio_1614008646_085247156c_PlaylistManager.isLoadingOrExpanding(this)) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Shoutcastradio_1614008646_085247156c_track_types,
						R.array.Shoutcastradio_1614008646_085247156c_track_files
				);
				if (playlistExpandable) {
					refreshNeeded = true;
					// Allow a saved playlist of up to one day unless track info is being restored
					long restoreMaxTrackAge
							= (showingTrackInfo || restoreShowingTrackInfo) ?
							0L :
							86400000L;
					// Without restored track info, the age limit is 86,400,000 ms, which is 24 ×
					// 60 × 60 × 1000; with it, 0 is passed instead.
					loadPlaylist(restoreMaxTrackAge);
				}
				else {
					Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(Shoutcastradio_1614008646_085247156c.this);
					builder.assetFolder = "Shoutcastradio_1614008646_085247156c/radio_playlist_106";
					Playlist.PlaylistBuilder loadedBuilder = builder
							.loadFromResources(
									Shoutcastradio_1614008646_085247156c.this,
									R.array.Shoutcastradio_1614008646_085247156c_track_files,
									R.array.Shoutcastradio_1614008646_085247156c_track_titles,
									R.array.Shoutcastradio_1614008646_085247156c_track_descriptions,
									R.array.Shoutcastradio_1614008646_085247156c_track_types
							);
					loadedBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
					loadedBuilder.shuffleMode = getShuffleMode();
					loadedBuilder.repeatMode = Playlist.RepeatMode.OFF;
					loadedBuilder.ownerClassName = getClass().getName();
					playlist = loadedBuilder.build();
					updatePlaylistAdapter();
				}
			}
			else {
				// While the manager is still loading or expanding, nothing is requested again;
				// only the refresh flags and animation are set, and the result reaches
				// PlaylistManagerReceiver after onStart registers it.
				if (savedInstanceState == null) {
					playlistExpandable = Playlist.isExpandable(
							this,
							R.array.Shoutcastradio_1614008646_085247156c_track_types,
							R.array.Shoutcastradio_1614008646_085247156c_track_files
					);
					refreshNeeded = playlistExpandable;
				}
				if (Shoutcastradio_1614008646_085247156c_PlaylistManager.isExpanding(this)) {
					startRefreshAnimation();
				}
			}

			// Routes the hardware volume keys to the music stream while this activity is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			AdLoader.loadBannerAd(
					this,
					(LinearLayout) findViewById(R.id.contentAdLayout)
			);
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null) {
				displayRotation = display.getRotation();
			}

			// Passing white makes applyToolbarColor take its colors from the toolbar theme.
			applyToolbarColor(0xFFFFFFFF);
		}

		/**
		 * The progress dialog's cancel listener cancels the running fetch and removes the dialog,
		 * but only if a task exists; both info dialog listeners clear showingTrackInfo so that a
		 * recreated activity does not restore it.
		 */
		@Override protected Dialog onCreateDialog(int id) {
			LayoutInflater inflater;
			final DialogInterface.OnClickListener listener;
			final DialogInterface.OnCancelListener cancelListener;
			ProgressDialog progressDialog;
			Dialog dialog = null;
			switch (id) {
				case GET_TRACK_INFO_PROGRESS_DIALOG:
					// Display modal progress dialog telling the user that track info is being retrieved
					progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override public void onCancel(DialogInterface dialog) {
							if (trackInfoTask != null) {
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								pendingItem = null;
								removeDialog(GET_TRACK_INFO_PROGRESS_DIALOG);
							}
						}

					});
					break;

				case TRACK_INFO_DIALOG:
					inflater = LayoutInflater.from(this);
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

					listener = new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							showingTrackInfo = false;
						}

					};
					cancelListener = new DialogInterface.OnCancelListener() {

						@Override public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}

					};
					dialog = new android.support.v7.app.AlertDialog.Builder(this)
							.a()
							.setView(trackInfoView)
							.a(listener)
							.setOnCancelListener(cancelListener)
							.create();
					break;

				default:
					dialog = super.onCreateDialog(id);
					break;
			}
			return dialog;
		}

		@Override public boolean onCreateOptionsMenu(Menu menu) {
			// The share entry is shown as an action when there is room, or removed when sharing is
			// off; the refresh entry stays only when refreshNeeded is set, and a deferred
			// animation is replayed onto it.
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.radio_list_options_menu, menu);

			if (shareActionEnabled) {
				MenuItem shareMenu = menu.findItem(R.id.share);
				if (shareMenu != null) {
					shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					if (shareMenu != null) {
						shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
						shareMenu.setIcon(R.drawable.ic_share_black_24dp);
					}
				}
			}
			else {
				menu.removeItem(R.id.share);
			}

			if (refreshNeeded) {
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (refreshAnimating) {
					startRefreshAnimation();
				}
			}
			else {
				refreshMenuItem = null;
				menu.removeItem(R.id.refresh);
			}

			return super.createOptionsMenu(inflater, menu);
		}

		@Override public void onDestroy() {
			// Cancels any fetch still running so its callbacks no longer target this activity, and
			// drops the service reference.
			if (trackInfoTask != null) {
				trackInfoTask.cancel(true);
				trackInfoTask = null;
			}
			pendingItem = null;

			audioService = null;

			super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
				case R.id.goto_current_track:
					Toast.makeText(
							this,
							R.string.no_current_track,
							Toast.LENGTH_LONG
					).show();
					handled = true;
					break;

				// Share text comes from the service's now-playing text, unless it is the no_track
				// string, plus a shareable uri; otherwise from the playlist's current item; and as
				// a last resort from the default label.
				case R.id.share:
					String shareText = "";
					if (audioService != null && audioService.hasCurrentTrack()){
						String now = audioService.getNowPlayingText();
						if (now != null && now.length() > 0 && !now.equals(getString(R.string.no_track))) {
							shareText = getString(R.string.listening_to, now);
						}
						AudioItem nowItem = audioService.getCurrentItem();
						if (nowItem != null && nowItem.hasShareableUri()) {
							if (shareText.length() > 0) {
								shareText += " ";
							}
							shareText += nowItem.uri;
						}
					}
					else if (playlist != null && playlist.getCurrentIndex() != -1) {
						shareText = buildTrackLabel(playlist.getCurrentItem());
					}
					if (shareText.length() == 0) {
						shareText = getString(R.string.listening_to, TrackLabels.getLabel(this, listeningIndex));
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(shareIntent);
					handled = true;
					break;

				// Stop is reported as handled even when no service is bound.
				case R.id.stop:
					if (audioService != null) {
						Intent stopIntent
								= new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					handled = true;
					break;

				case R.id.shuffle_mode_off:
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
					break;

				case R.id.shuffle_mode_on:
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
					break;

				case R.id.repeat_mode_off:
					if (playlist != null) {
						setRepeatMode(Playlist.RepeatMode.OFF, null);
						handled = true;
					}
					break;

				case R.id.repeat_mode_single:
					if (playlist != null) {
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
						handled = true;
					}
					break;

				case R.id.repeat_mode_all:
					if (playlist != null) {
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
						handled = true;
					}
					break;

				case R.id.refresh:
					// The list position is saved before expanding, so that the refreshed list can
					// scroll back to it in updatePlaylistAdapter.
					saveListPosition();
					expandPlaylist();
					handled = true;
					String actionName = getEventPrefix();
					String label = getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
					break;

				default:
					break;
			}
			return handled || super.onOptionsItemSelected(item);
		}

		@Override public void onPause() {
			// Saving here rather than in onStop captures the position each time the activity loses
			// focus.
			super.onPause();

			// Save the list position index
			saveListPosition();

			retainingInstance = false;

		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			// Runs on every showing of a dialog, so contents refresh from the current fields even
			// for a dialog that was created earlier.
			super.onPrepareDialog(id, dialog);
			switch (id) {
				case TRACK_INFO_DIALOG:
					// Prepare the static state of the dialog
					if (showingTrackInfo && trackInfoView != null) {
						// A missing or empty title is replaced with track_has_no_title.
						TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (titleView != null) {
							String title
									= (trackInfoTitle != null && trackInfoTitle.length() > 0) ?
									trackInfoTitle
									: getString(R.string.track_has_no_title);
							titleView.setText(title);
						}

						{
							// Each of the five sections (artist, album, year, stream, description)
							// shows its heading, rule and text only when its field is non-empty,
							// and hides all three otherwise.
							View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
							View artistLineView = trackInfoView.findViewById(R.id.artist_line);
							TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
							if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
								if (artistHeadingView != null) {
									artistHeadingView.setVisibility(View.VISIBLE);
								}
								if (artistLineView != null) {
									artistLineView.setVisibility(View.VISIBLE);
								}
								if (artistTextView != null) {
									artistTextView.setText(trackInfoArtist);
									artistTextView.setVisibility(View.VISIBLE);
								}
							}
							else {
								if (artistHeadingView != null) {
									artistHeadingView.setVisibility(View.GONE);
								}
								if (artistLineView != null) {
									artistLineView.setVisibility(View.GONE);
								}
								if (artistTextView != null) {
									artistTextView.setVisibility(View.GONE);
								}
							}
						}

						{
							View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
							View albumLineView = trackInfoView.findViewById(R.id.album_line);
							TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

							if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
								if (albumHeadingView != null) {
									albumHeadingView.setVisibility(View.VISIBLE);
								}
								if (albumLineView != null) {
									albumLineView.setVisibility(View.VISIBLE);
								}
								if (albumTextView != null) {
									albumTextView.setText(trackInfoAlbum);
									albumTextView.setVisibility(View.VISIBLE);
								}
							}
							else {
								if (albumHeadingView != null) {
									albumHeadingView.setVisibility(View.GONE);
								}
								if (albumLineView != null) {
									albumLineView.setVisibility(View.GONE);
								}
								if (albumTextView != null) {
									albumTextView.setVisibility(View.GONE);
								}
							}
						}

						{
							View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
							View yearLineView = trackInfoView.findViewById(R.id.year_line);
							TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

							if (trackInfoYear != null && trackInfoYear.length() > 0) {
								if (yearHeadingView != null) {
									yearHeadingView.setVisibility(View.VISIBLE);
								}
								if (yearLineView != null) {
									yearLineView.setVisibility(View.VISIBLE);
								}
								if (yearTextView != null) {
									yearTextView.setText(trackInfoYear);
									yearTextView.setVisibility(View.VISIBLE);
								}
							}
							else {
								if (yearHeadingView != null) {
									yearHeadingView.setVisibility(View.GONE);
								}
								if (yearLineView != null) {
									yearLineView.setVisibility(View.GONE);
								}
								if (yearTextView != null) {
									yearTextView.setVisibility(View.GONE);
								}
							}
						}

						{
							View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
							View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
							TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

							if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
								if (shoutcastHeadingView != null) {
									shoutcastHeadingView.setVisibility(View.VISIBLE);
								}
								if (shoutcastLineView != null) {
									shoutcastLineView.setVisibility(View.VISIBLE);
								}
								if (shoutcastTextView != null) {
									shoutcastTextView.setText(trackInfoShoutcast);
									shoutcastTextView.setVisibility(View.VISIBLE);
								}
							}
							else {
								if (shoutcastHeadingView != null) {
									shoutcastHeadingView.setVisibility(View.GONE);
								}
								if (shoutcastLineView != null) {
									shoutcastLineView.setVisibility(View.GONE);
								}
								if (shoutcastTextView != null) {
									shoutcastTextView.setVisibility(View.GONE);
								}
							}
						}

						{
							View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
							View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
							TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

							if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
								if (descriptionHeadingView != null) {
									descriptionHeadingView.setVisibility(View.VISIBLE);
								}
								if (descriptionLineView != null) {
									descriptionLineView.setVisibility(View.VISIBLE);
								}
								if (descriptionTextView != null) {
									descriptionTextView.setText(trackInfoDescription);
									descriptionTextView.setVisibility(View.VISIBLE);

									// When the layout changes, scroll to the previously saved Y location
									final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
									// Scrolling is posted so it runs after the text has been laid
									// out; scrolling at once could be clamped to the old content
									// height.
									if (scrollView != null) {
										scrollView.post(new Runnable() {

											@Override public void run() {
												scrollView.scrollTo(0, trackInfoScrollY);
											}

										});
									}
								}
							}
							else {
								if (descriptionHeadingView != null) {
									descriptionHeadingView.setVisibility(View.GONE);
								}
								if (descriptionLineView != null) {
									descriptionLineView.setVisibility(View.GONE);
								}
								if (descriptionTextView != null) {
									descriptionTextView.setVisibility(View.GONE);
								}
							}
						}

					}
					break;

				case GET_TRACK_INFO_PROGRESS_DIALOG:
					// Preparing the progress dialog starts the fetch: live streams use
					// StreamInfoTask unless the uri is the last failed one, assets use
					// AssetInfoTask and other items RemoteInfoTask; without a pending item a
					// failure toast is posted.
					final AudioItem item;
					item = pendingItem;
					if (item != null) {
						// Check if this is a live stream
						if (item.type.isLiveStream()) {
							// Only request the stream info if this URL is not the one that last failed
							if (isNewErrorHtml(item.uri)) {
								pendingItem = item;
								Shoutcastradio_1614008646_085247156c_StreamInfoListener trackInfoHandler
										= new Shoutcastradio_1614008646_085247156c_StreamInfoListener(this, item);
								StreamInfoTask streamTask = new StreamInfoTask(trackInfoHandler);
								trackInfoTask = streamTask;
								streamTask.execute(new String[]{item.uri});
							}
							else {
								showTrackInfoDialog(item, ShoutcastInfo.empty());
							}
						} else {
							pendingItem = item;
							Shoutcastradio_1614008646_085247156c_TrackInfoReceiver remoteInfoHandler
									= new Shoutcastradio_1614008646_085247156c_TrackInfoReceiver(this, item);
							if (item.isAsset()) {
								AssetInfoTask assetTask = new AssetInfoTask(remoteInfoHandler);
								trackInfoTask = assetTask;
								try {
									String uri = item.uri;
									// Asset paths are the playlist's folder plus the uri; for
									// example, folder "x/y" and uri "a.mp3" open "x/y/a.mp3", and
									// an empty folder opens "a.mp3" as given.
									String folder = (playlist != null) ? playlist.assetFolder : "Shoutcastradio_1614008646_085247156c/radio_playlist_106";
									String asset =
											((folder != null) && !"".equals(folder)) ? folder + "/" + uri : uri;
									assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(asset)});
								} catch (IOException e) {
									// When the asset cannot be opened, the task is dropped and a
									// dialog without tags is posted for the item instead.
									e.printStackTrace();
									trackInfoTask = null;
									pendingItem = null;
									if (handler != null) {
										handler.post(new Shoutcastradio_1614008646_085247156c_TrackInfoWithoutTags(this, item));
									}
								}
							} else {
								// Items that are neither live streams nor assets have their info
								// fetched from their uri.
								RemoteInfoTask remoteTask = new RemoteInfoTask(remoteInfoHandler);
								trackInfoTask = remoteTask;
								remoteTask.execute(new String[]{item.uri});
							}
						}
					} else {
						// A progress dialog prepared without a pending item only posts the failure
						// toast.
						if (handler != null) {
							handler.post(new Shoutcastradio_1614008646_085247156c_TrackInfoFailedToast(this));
						}
					}
					break;

			}
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
		}

	/**
	 * Only a granted first result sets the sound, using the stored position; the pending fields
	 * are cleared after every result, including codes handled by the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults
	) {
		switch (requestCode) {
			case STORAGE_PERMISSION_RINGTONE: {
				// If the request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted, start setting the ringtone.
					setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case STORAGE_PERMISSION_NOTIFICATION: {
				// If the request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted, start setting the notification sound.
					setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case STORAGE_PERMISSION_ALARM: {
				// If the request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted, start setting the alarm sound.
					setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				// other result type
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

		}
		pendingPermissionRequest = -1;
		pendingRingtoneType = -1;
	}

	@Override protected void onRestart() {
		super.onRestart();
		// After the activity returns from the background, an expandable playlist is brought up to
		// date: an EXPANDED status expands again, and a SAVED status loads the file with the
		// one-day limit.
		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status
					= Shoutcastradio_1614008646_085247156c_PlaylistManager.getStatus(Shoutcastradio_1614008646_085247156c.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

		@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override public void onResume() {
			super.onResume();
		}

		@Override public Object onRetainCustomNonConfigurationInstance() {
			// Marks the instance as being retained for a configuration change; onPause clears the
			// mark.
			retainingInstance = true;
			return super.onRetainCustomNonConfigurationInstance();
		}

		@Override public void onSaveInstanceState(Bundle savedInstanceState) {
			// The track info scroll offset is read from the live view just before saving, so a
			// restored dialog returns to where the user was.
			super.onSaveInstanceState(savedInstanceState);

			if (pendingItem != null) {
				savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
			}

			savedInstanceState.putString("LastBad7Html", lastErrorHtml);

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

			savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
			savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
			savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

			// Save the current status text
			savedInstanceState.putString("StatusText", statusText);
		}

		@Override
		public void onStart() {

			super.onStart();

			playerType = PodcastPreferences.getPlayerType(this);

			// Connect to the playback service
			if (!serviceBound && !bindRequested) {
				bindRequested = true;
				// The START action with player type 3 is used only for binding here; playback
				// itself is requested later by play intents.
				Intent playIntent2 = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
				playIntent2.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				bindService(playIntent2, playbackConnection, Context.BIND_AUTO_CREATE);
			}

			if (audioServiceReceiver == null) {

				IntentFilter theFilter
						= new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
				theFilter.addCategory(Intent.CATEGORY_DEFAULT);

				audioServiceReceiver = new AudioServiceReceiver();
				if (audioServiceReceiver != null) {
					// Registers the AudioServiceReceiver and its intent filters
					localBroadcastManager.registerReceiver(
							audioServiceReceiver,
							theFilter
					);
				}
			}

			if (ringtoneReceiver == null) {

				IntentFilter theFilter
						= new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
				theFilter.addCategory(Intent.CATEGORY_DEFAULT);

				ringtoneReceiver = new SetRingtoneReceiver();
				if (ringtoneReceiver != null) {
					// Registers the SetRingtoneReceiver and its intent filters
					localBroadcastManager.registerReceiver(
							ringtoneReceiver,
							theFilter
					);
				}
			}

			if (playlistReceiver == null) {

				IntentFilter theFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_LOADED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_SAVED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				theFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.ERROR");
				theFilter.addCategory(Intent.CATEGORY_DEFAULT);

				playlistReceiver = new PlaylistManagerReceiver();
				if (playlistReceiver != null) {
					// Registers the PlaylistManagerReceiver and its intent filters
					localBroadcastManager.registerReceiver(
							playlistReceiver,
							theFilter
					);
				}
			}

			refreshPlaybackUi();
		}

		@Override public void onStop() {

			super.onStop();

			if (playlistExpandable) {
				if (!Shoutcastradio_1614008646_085247156c_PlaylistManager.isSavingOrExpanding(this)) {
					savePlaylist();
				}
			}

			// Cancel the cache task when the activity is no longer visible
			if (cacheTask != null) {
				cacheTask.cancel(true);
				cacheTask = null;
			}

			// Disconnect the playback service when the screen is no longer visible
			if (serviceBound) {
				// Both flags are reset after unbinding, so the next onStart binds again.
				unbindService(playbackConnection);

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

			if (playlistReceiver != null) {
				localBroadcastManager.unregisterReceiver(playlistReceiver);
				playlistReceiver = null;
			}

			// Blinking and polling start again when the service connects on the next start.
			blinkController.stop();
			// The time is left visible and the polling loop removed, since the blink and updater
			// would otherwise keep running on a hidden view.
			if (elapsedView != null) {
				elapsedView.setVisibility(View.VISIBLE);
				elapsedView.removeCallbacks(progressUpdater);
			}

			// Dropping the cached views forces fresh lookups after restart.
			titleView = null;

			seekBar = null;

			stopRefreshAnimation();	// Use the animation stopper rather than meddling with refreshAnimating boolean directly
		}

	@Override
	public final void onTrackClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);

		String actionName = getEventPrefix();
		String label = getString(R.string.Shoutcastradio_1614008646_085247156c_activity_title);
	}

	@Override protected final void applyToolbarColors(int primary, int secondary) {
		// A white primary color leaves the control background unchanged, while the secondary color
		// always goes through applyToolbarColor.
		if (primary != Color.WHITE) {
			listBackgroundColor = primary;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(listBackgroundColor);
			}
		}

		applyToolbarColor(secondary);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextMenu, int indexOfLongClick) {
		if (playlist != null && playlist.isValidIndex(indexOfLongClick)) {
			AudioItem audioItem = playlist.getItem(indexOfLongClick);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.title);
				contextMenu.add(CONTEXT_MENU_TRACK_INFO, indexOfLongClick, 0, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				contextMenu.add(STORAGE_PERMISSION_RINGTONE, indexOfLongClick, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				contextMenu.add(STORAGE_PERMISSION_NOTIFICATION, indexOfLongClick, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				contextMenu.add(STORAGE_PERMISSION_ALARM, indexOfLongClick, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				contextMenu.add(SHARE_TRACK_INFO, indexOfLongClick, 0, R.string.audio_context_menu_share);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(
				Context context,
				Intent intent
		) {
		}

	}

	/**
	 * Broadcasts are ignored unless the service is playing this activity's playlist, so another
	 * list's events do not change these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {

				// Get track position and playback state
				String playbackStateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

				// The STATE extra must be an exact PlaybackState name; valueOf rejects anything
				// else with an exception.
				switch (AudioService.PlaybackState.valueOf(playbackStateString)) {
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						if (blinkController != null && elapsedView != null) {
							blinkController.stop();
							elapsedView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						// Paused starts the blinking elapsed time, while Playing, Stopped and
						// Preparing stop it and make the time visible again.
						updatePlayPauseButtons(false);
						if (blinkController != null) {
							blinkController.start();
						}
						break;

					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setElapsedText("0:00");
						updatePlayPauseButtons(false);
						if (blinkController != null && elapsedView != null) {
							blinkController.stop();
							elapsedView.setVisibility(View.VISIBLE);
						}
						// Stopping clears the status unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setStatusText("");	// Clear the status text
						}
						break;

					case Preparing:
						if (audioService != null){
							setStatusText(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (blinkController != null && elapsedView != null) {
							blinkController.stop();
							elapsedView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setElapsedText("0:00");
						break;

					default:
						break;

				}

				// Every state change redraws the list so that the rows show the new playing state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {

				if (seekBar != null) {
					int currentPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(currentPosition);
					setElapsedText(TimeFormatter.format(currentPosition));
				}
				else {
					int currentPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setElapsedText(TimeFormatter.format(currentPosition));
				}

			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {	// Otherwise see if broadcast is for a now-playing text change

				String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				// An empty now-playing text shows no_track; a non-empty text that arrives after
				// playback has stopped blanks the status, unless it already shows no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				setStatusText(nowPlayingText);

			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				// Errors replace the status text; a broadcast without a message leaves it as it
				// is.
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setStatusText(errorMessage);
				}

			}

		}

	}

	/**
	 * Walks the playlist in the background and reconciles each cache record with the cache files
	 * and the current playback; it returns whether any record changed and checks isCancelled on
	 * every item.
	 */
	final class CacheSyncTask extends AsyncTask {

		@Override protected Object doInBackground(Object[] params) {
			AudioItem item;
			boolean changed = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean useCache = CacheSettings.isCacheEnabled();
				boolean useStreaming = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean playlistActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem = playlistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						item = activity.playlist.getItem(i);
						if (item != null) {

							String key = item.uri;
							boolean itemInActive = item.isSameAs(currentItem);

							// Process any states that are not NONE
							if (activity.audioCacheService.contains(key)) {

								// Get the current cache state
								CacheItem cacheState = activity.audioCacheService.getItem(key);

								// A record marked downloaded is cleared when caching is off or its
								// file is gone.
								if (cacheState.downloaded) {	// Clear the cached status if the cache file for the item no longer exists
									if (!useCache || !isCached(activity, cacheState.fileName)) {
										activity.audioCacheService.setDownloaded(key, false);
										changed = true;
									}
								}
								else if (cacheState.state == CacheItem.CacheState.DOWNLOADED) {
									// A DOWNLOADED state without the downloaded flag becomes
									// downloaded if the file exists, or NONE if it does not.
									if (!useCache || !isCached(activity, cacheState.fileName)) {
										activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
									}
									else {
										activity.audioCacheService.setDownloaded(key, true);
									}
									changed = true;
								}

								CacheItem.CacheState state = cacheState.state;

								// Queued items start downloading only when auto-download is on and
								// the item is downloadable and not live.
								if (useStreaming && state == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isLiveStream()) {
										activity.audioCacheService.download(item.uri);
									}
								}

								// Stop any playing items that are not the current item
								else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
									// Only the service's current item of the active playlist may
									// stay PLAYING or STREAMING; every other item is set to
									// STOPPED.
									if (!playlistActive || !itemInActive) {
										activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}

							}

							// Process current track statuses if this playlist is the one loaded in the audio service
							if (playlistActive && itemInActive) {
								// The current item's state mirrors the service: streaming while
								// playing gives STREAMING, playing gives PLAYING, paused gives
								// PAUSED, and any other state leaves the record untouched.
								CacheItem.CacheState nowCacheState = CacheItem.CacheState.NONE;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										nowCacheState = CacheItem.CacheState.STREAMING;
									}
									else {
										nowCacheState = CacheItem.CacheState.PLAYING;
									}
								}
								else if (activity.audioService.isPaused()) {
									nowCacheState = CacheItem.CacheState.PAUSED;
								}
								else {
									continue;
								}
								activity.audioCacheService.setState(key, nowCacheState);
								changed = true;
							}

						}
					}

				}

				else {
					// Without a bound playback service, only the file consistency checks run.
					int count = activity.playlist.size();
					for (int i = 0; i < count; ++i) {
						if (isCancelled()) {
							break;
						}
						item = activity.playlist.getItem(i);
						if (item != null) {

							String key = item.uri;

							// Process any states that are not NONE
							if (activity.audioCacheService.contains(key)) {

								// Get the current cache state
								CacheItem cacheState = activity.audioCacheService.getItem(key);

								if (cacheState.downloaded) {
									if (!useCache || !isCached(activity, cacheState.fileName)) {
										activity.audioCacheService.setDownloaded(key, false);
										changed = true;
									}
								}

								else if (cacheState.state == CacheItem.CacheState.DOWNLOADED) {
									if (!useCache || !isCached(activity, cacheState.fileName)) {
										activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
									}
									else {
										activity.audioCacheService.setDownloaded(key, true);
									}
									changed = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The list is redrawn only when the task was not cancelled and reported a change.
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

		Shoutcastradio_1614008646_085247156c activity;

	}

	/**
	 * Receives ringtone results from SetRingtoneService; both actions are acknowledged with no
	 * visible effect.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {

				// Nothing to do here

			} else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {

				// Nothing to do here

			}

		}

	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Applies manager results: a loaded or expanded playlist replaces the current one, a
		 * missing saved playlist triggers expansion, and an expansion error ends the refresh
		 * animation.
		 */
		@Override public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Whether to sync the service is decided against the old playlist, before it is
				// replaced, so a service already holding this list follows the reload.
				boolean syncService = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode activeRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode activeShuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1614008646_085247156c_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// The new list always gets repeat OFF and keeps the current shuffle mode, then
					// takes over the service's current track through mergePlaylist before it is
					// shown and saved.
					playlist = loadedPlaylist;
					playlist.repeatMode = activeRepeatMode;
					playlist.shuffleMode = activeShuffleMode;
					mergePlaylist(playlist);
					updatePlaylistAdapter();
					savePlaylist();
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlaybackUi();
					// A paused session of the reloaded list resumes the blinking indicator.
					if ((audioService != null) && isPlayingCurrentPlaylist() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
						if (blinkController != null) {
							blinkController.start();
						}
					}
				}

			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist within the age limit, so the list is rebuilt by expansion
				// instead.
				expandPlaylist();
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Same as the loaded case, except that the list is not saved here and the refresh
				// animation is stopped afterwards.
				boolean syncService = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode activeRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode activeShuffleMode = getShuffleMode();
				Playlist localPlaylist = null;
				localPlaylist = Shoutcastradio_1614008646_085247156c_PlaylistManager.getCurrentPlaylist();
				if (localPlaylist != null) {
					playlist = localPlaylist;
					playlist.repeatMode = activeRepeatMode;
					playlist.shuffleMode = activeShuffleMode;
					mergePlaylist(playlist);
					updatePlaylistAdapter();
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				stopRefreshAnimation();

			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager.broadcast.ERROR".equals(action)) {

				// Only ERROR_EXPANDING has an effect; the status extra must be an exact
				// PlaylistStatus name.
				String statusString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

	private static boolean isCached(Shoutcastradio_1614008646_085247156c activity, String cacheFileName) {
		// False when the cache service is not bound or the name is null or empty; otherwise the
		// service's file path for the name is checked on disk.
		boolean result = false;
		if (activity.audioCacheService != null && cacheFileName != null && cacheFileName.length() > 0) {
			File cacheFile = new File(activity.audioCacheService.getFilePath(cacheFileName));
			result = cacheFile.exists();
		}
		return result;
	}

	private void startRefreshAnimation() {
		// Without a menu item yet, the request is remembered in refreshAnimating and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			refreshAnimating = false;
		}
		else {
			refreshAnimating = true;
		}
	}

	private void stopRefreshAnimation() {
		// Clears the flag even when no menu item exists, so a deferred animation is not replayed
		// later.
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshAnimating = false;
	}

}
