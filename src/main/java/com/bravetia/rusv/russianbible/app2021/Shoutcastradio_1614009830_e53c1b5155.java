/*
 * An Android screen that lists radio tracks in a RecyclerView and drives a bound AudioService with
 * start-service intents for play, pause, stop, previous and next. The playlist is either built at
 * once from resource arrays or loaded or expanded by a separate playlist manager service, which
 * hands it back through the PlaylistManagerReceiver broadcast. onStart binds the audio service and
 * registers three local receivers, and onStop undoes both and saves an expandable playlist. The
 * playlist and audioService fields are the shared state; most playback UI work only runs when
 * isPlayingCurrentPlaylist finds the activity's playlist is the one the service holds. A per-track
 * context menu leads to a track-info dialog filled by background tasks, a two-step permission
 * chain for setting ringtones, sharing, and cache download actions.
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

/**
 * Activity that acts as its own click listener for the control buttons and as the adapter's
 * track-click and track-menu listener, so one instance owns all of the callbacks that reach
 * playback.
 */
public class Shoutcastradio_1614009830_e53c1b5155 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending sound request.
	 */
	private static final int SETTINGS_REQUEST = 50;
	/**
	 * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog; they are a separate
	 * namespace from the request codes below, even though values repeat.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Permission request codes 1, 2 and 3 hold the same values as TRACKMENU_RINGTONE,
	 * TRACKMENU_NOTIFICATION and TRACKMENU_ALARM, so a context-menu group id can be passed
	 * unchanged to requestAndSetSound and come back in onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;

	/**
	 * Context-menu group ids: onCreateTrackContextMenu stores the action as the group and the
	 * track index as the item id, and onContextItemSelected reads both back.
	 */
	private static final int TRACKMENU_RINGTONE = 1;
	private static final int TRACKMENU_NOTIFICATION = 2;
	private static final int TRACKMENU_ALARM = 3;
	private static final int TRACKMENU_SHARE = 4;
	private static final int TRACKMENU_TRACK_INFO = 6;
	private static final int TRACKMENU_DOWNLOAD_AND_PLAY = 11;
	private static final int TRACKMENU_DOWNLOAD = 12;
	private static final int TRACKMENU_CANCEL_DOWNLOAD = 13;
	private static final int TRACKMENU_PLAY = 14;
	private static final int TRACKMENU_STREAM = 15;
	private static final int TRACKMENU_PAUSE = 16;
	private static final int TRACKMENU_STOP = 17;
	private static final int TRACKMENU_REMOVE = 18;
	private static final int TRACKMENU_DELETE = 19;

	// Maximum age of a saved playlist before it is reloaded: one day
	private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

	private static boolean sDefaultEnabled = true;
	/**
	 * Shared ad gate consulted by shouldShowAds.
	 */
	private static AndromoActivity.AdHelper sAppGate = new AndromoActivity.AdHelper();

	private int controlsBackgroundColor;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * written into saved state and compared with the no_track string.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Contents of the track-info dialog, filled by showTrackInfo and read by onPrepareDialog; all
	 * of them are saved and restored so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched: set before showDialog(DIALOG_GETTING_TRACK_INFO), read in
	 * onPrepareDialog, and cleared when the fetch ends or is cancelled.
	 */
	AudioItem pendingInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared against a stream uri by hasNewErrorHtml and carried across recreation; volatile, so
	 * a write from any thread is visible to the UI thread.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	private boolean autoPlayFirstTrack;
	private boolean retainingInstance; // True if in the process of retaining our instance state
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a refresh-progress request made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; only expandable playlists set
	 * it.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;
	private PlaylistLoader cacheBinding;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 means no label chosen yet; onCreate replaces it with TrackLabels' default index, which
	 * the share fallback text uses.
	 */
	int radioLabelIndex = -1;
	/**
	 * -1 in both fields means no sound request is pending; they hold the request while permission
	 * dialogs or the settings screen are open.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playbackSource = PlayerType.STREAM;
	/**
	 * One reused Toast, so a new message replaces the text on screen instead of queueing another
	 * toast.
	 */
	private Toast toast = null;
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * audioServiceBound is true between onServiceConnected and unbinding; binding is set as soon
	 * as bindService is called so onStart does not bind twice before the connection arrives.
	 */
	private boolean audioServiceBound = false;
	private boolean binding = false;
	/**
	 * All start false; onCreateTrackContextMenu and onContextItemSelected offer and act on the
	 * sound entries only while these are true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean showShareInContextMenu = true;
	private boolean shareInOptionsMenu = true;
	private boolean blinkVisible = false;
	/**
	 * Created with the activity, so runnables posted from background callbacks run on the thread
	 * that built the activity.
	 */
	private final Handler handler = new Handler();
	private int initialRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra; -1 means none, and it is consumed
	 * once by onServiceConnected or setupPlaylistAdapter.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * On connect, the service's playlist and the activity's are reconciled. If the service holds a
	 * non-empty playlist that isSameAs ours, the activity adopts the service's instance so both
	 * share one index and state. If the service holds none or an empty one, ours is handed to it.
	 * If it holds a different non-empty playlist, it keeps that one.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			audioServiceBound = true;
			updatePlaybackUi();
			// A paused session of this playlist is shown by blinking the time text.
			if (audioService != null && isPlayingCurrentPlaylist()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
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
				else {
					// The service had nothing to play, so this activity's playlist becomes the
					// service's, with autoplay off so nothing starts on its own.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// A pending AutoPlayTrack index wins over autoPlayFirstTrack; returning here keeps
				// track 0 from also being started.
				if (autoPlayTrackIndex >= 0) {
					playTrackAt(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					autoPlayFirstTrack = false;
					return;
				}
				if (autoPlayFirstTrack) {
					playTrackAt(0);
					autoPlayFirstTrack = false;
				}
			}
		}

		// Only the bound flag is cleared; the audioService reference stays set until onDestroy.
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			audioServiceBound = false;
		}
	};
	/**
	 * Once the cache service is bound it is pointed at the shared cache file and merges in this
	 * screen's own cache file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			cacheService.setCurrentName("audio_cache.dat");
			cacheService.mergeAndLoad("Shoutcastradio_1614009830_e53c1b5155_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			cacheBinding = null;
		}
	};
	/**
	 * Each tick shows or hides the time text and then flips blinkVisible. Starting from false, the
	 * first tick hides the text, the next shows it, and so on. stopBlinking makes the text visible
	 * again.
	 */
	private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
		@Override public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	/**
	 * Polls the service once a second while it is playing. It reposts itself only while isPlaying
	 * is true, so a pause or stop ends the loop without an explicit cancel.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has no position; the time shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					// Reschedule on the seek bar's queue; the branch without a seek bar below uses
					// the time view's queue instead.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				// No seek bar is present: only the time text is updated.
				int position = audioService.getCurrentPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	/**
	 * Syncs the controls with the service, but only when the service is playing this activity's
	 * playlist.
	 */
	private void updatePlaybackUi() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// playTrackAt and onStop clear trackTitleView, and setTrackTitle looks the view up
				// again, so the title is taken from the service once after each of those resets
				// rather than on every call.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getCurrentPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) {
					// Removing first leaves at most one poll pending, so repeated calls do not
					// speed up the updates.
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			setPlayingState(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is handed over through a static setter before the SAVE intent is started, so
	 * the manager finds it when the intent is handled; completion comes back as a PLAYLIST_SAVED
	 * broadcast.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614009830_e53c1b5155_playlist.json");
		// Must come before startService; the intent carries only the file name, not the playlist.
		Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds share text as title, then artist, album and year in parentheses, then the uri if it
	 * can be shared. The result is always wrapped in the listening_to string, even when nothing
	 * was found.
	 */
	private String buildNowPlayingText(AudioItem info) {
		String nowPlaying = "";
		if (info != null) {
			String title = info.title;
			if (title != null && title.length() > 0) {
				String artist = info.artist;
				String album = info.album;
				String year = info.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Examples: title Song, artist A, year 1999 gives "Song (A, 1999)"; only album B
				// gives "Song (B)"; only year 1999 gives "Song (1999)"; with none of the three it
				// stays "Song".
				if (hasArtist || hasAlbum || hasYear) {
					String text = title + " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum) {
							text = text + ", " + album;
						}
						if (hasYear) {
							text = text + ", " + year;
						}
					}
					else if (!hasAlbum) {
						if (hasYear) {
							text = text + year;
						}
					}
					else {
						text = text + album;
						if (hasYear) {
							text = text + ", " + year;
						}
					}
					title = text + ")";
				}
				// A shareable uri is appended after a space, as in "Song (A) http…"; a track with
				// no title falls back to the bare uri below.
				nowPlaying = info.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + info.uri : title;
			}
			else {
				String source = info.uri;
				if (source != null && source.length() > 0) {
					nowPlaying = info.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Asks the manager to load the saved JSON playlist; maxAgeMillis travels as an extra, and
	 * onCreate passes 0 instead of one day when a track-info dialog is being restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614009830_e53c1b5155_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Called when a track-info fetch finishes. The task and pending item are cleared at once, and
	 * the dialog work is posted to handler so it runs on the activity's thread, whichever thread
	 * delivered the result.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		trackInfoTask = null;
		pendingInfoItem = null;
		if (handler != null) {
			// Closes the progress dialog before the info dialog is shown.
			handler.post(new Runnable() {
				@Override public final void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String stationName;
					// ShoutcastInfo.empty() is compared by identity as a sentinel meaning "no
					// stream data"; only real data fills the station section.
					if (info != null && info != ShoutcastInfo.empty()) {
						String eolStr = System.getProperty("line.separator");
						// With a stream song title the title becomes "Track", a blank line, then
						// the song; otherwise just the track title.
						trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + eolStr + eolStr + info.getSongTitle() : item.title;
						stationName = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eolStr +
							getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eolStr +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + eolStr +
							getString(R.string.metadata_max_listeners, info.maxListeners) + eolStr +
							getString(R.string.metadata_bitrate, info.bitrate);
					}
					else {
						trackInfoTitle = item.title;
						stationName = "";
					}
					trackInfoShoutcast = stationName;
					// Artist, album and year are cleared, so onPrepareDialog hides those sections
					// for track info built here.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					hasNewErrorHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Static entry point through which callers holding the activity deliver a fetch result.
	 */
	static void showStreamInfo(Shoutcastradio_1614009830_e53c1b5155 activity, AudioItem item, ShoutcastInfo info) {
		activity.showTrackInfo(item, info);
	}

	/**
	 * Sets the shuffle mode on both the activity's playlist and the service's (they can be
	 * different objects) and stores it by enum name under PLAYLIST_MODE.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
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
		// commit writes synchronously, so the mode is on disk before the toast appears.
		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		// Options-menu callers pass null to change the mode without a toast; the shuffle button
		// passes text.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as applyShuffleMode for repeat: service, local playlist, then preferences under
	 * REPEAT_MODE.
	 */
	private void applyRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences preferences = getAudioPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * The same listener is attached to both dialog buttons, so each caller decides by comparing
	 * which with BUTTON_POSITIVE.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Pause is shown only when playing and the service holds this playlist; otherwise play is
	 * shown. The button views are looked up on first use.
	 */
	private void setPlayingState(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when there is no cache service or the name is null or empty; otherwise the cache
	 * service's path for the name is checked on disk.
	 */
	private boolean isCachedFilePresent(String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * True for any non-null uri that differs from lastBadHtml; onPrepareDialog fetches stream info
	 * only when this is true.
	 */
	private boolean hasNewErrorHtml(String html) {
		if (html == null) {
			return false;
		}
		if (html.equals(lastBadHtml)) {
			return false;
		}
		return true;
	}

	/**
	 * First step of setting a sound. The request is stored, write-storage permission is checked,
	 * and either the rationale dialog, a permission request, or the sound change follows. A
	 * permission result continues in onRequestPermissionsResult with the same request code.
	 */
	private void requestAndSetSound(int requestType, int trackIndex) {
		pendingRingtoneType = requestType;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			// The rationale's positive button requests permission with pendingRingtoneType as the
			// request code; declining or cancelling drops the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				showPermissionRationale(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Shoutcastradio_1614009830_e53c1b5155.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRingtoneType);
						}
						else {
							pendingRingtoneType = -1;
							pendingTrackIndex = -1;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}
			// Without a rationale the permission is requested straight away; the pending fields
			// stay set for the result callback.
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
			return;
		}
		// Permission is already held. Example: TRACKMENU_ALARM (3) matches
		// REQUEST_WRITE_EXTERNAL_STORAGE_ALARM and becomes RingtoneManager.TYPE_ALARM.
		switch (requestType) {
			case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
				setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
				setSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
				setSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		// The request was served, so nothing is pending any more.
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Hands a newly loaded or expanded playlist to the service while keeping the service's current
	 * track. Callers in this file assign the new playlist to the playlist field first, so the
	 * isEqualTo check compares the service's playlist with newPlaylist itself. If the service's
	 * playlist differs and is not isSameAs the new one, the method returns without touching the
	 * service.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isEqualTo((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the service's current
					// item; otherwise the current item is looked up in the new list, first as an
					// item and then by uri.
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service is on index 2 but the item there is no longer the one
					// playing; if the playing item now sits at index 5 of newPlaylist, index
					// becomes 5.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service holds a playlist, so the list
				// shows the same playing or paused state.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Empty or null messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Created once with empty text; later calls only change the text and show it again.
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
	 * Colors the playback controls. A textColor of -1 means the color is derived from the
	 * toolbar_theme attribute's foreground; if that attribute is unset, primaryColor keeps its
	 * previous value.
	 */
	private void applyThemeColors(int textColor) {
		if (textColor == -1) {
			int displayTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (displayTheme != 0) {
				textColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, displayTheme));
				primaryColor = textColor;
			}
		}
		else {
			primaryColor = textColor;
		}
		// secondaryColor defaults to the primary color and is recomputed from the theme when one
		// is present.
		secondaryColor = primaryColor;
		int themeBackground = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeBackground != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeBackground), primaryColor);
		}
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(primaryColor);
		}
		TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(primaryColor);
		}
		ImageView stop = (ImageView) findViewById(R.id.stop);
		if (stop != null) {
			stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Step taken before storage permission when the app may not change system settings. The
	 * positive button opens the system write-settings screen for this package, and
	 * onActivityResult resumes the request; declining or cancelling drops it.
	 */
	private void requestWriteSettingsPermission(int requestType, int trackIndex) {
		pendingRingtoneType = requestType;
		pendingTrackIndex = trackIndex;
		showPermissionRationale(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The package: data uri opens the screen for this app.
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
					startActivityForResult(intent, SETTINGS_REQUEST);
				}
				else {
					pendingRingtoneType = -1;
					pendingTrackIndex = -1;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * The view is looked up lazily and cached until onStop clears other cached views.
	 */
	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Starts a track through the service. The local playlist's index moves first, even when
	 * nothing can be played. Playback is sent only when the adapter has an item at that index and
	 * the service reference exists.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// recyclerView must already be set up; onCreate assigns it before any track can be
		// clicked.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if ((adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so updatePlaybackUi sets the title from the service once.
			trackTitleView = null;
			// If the connection was lost, the same play intent is used to bind again, and
			// onServiceConnected updates the UI instead.
			if (!audioServiceBound) {
				binding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Validates and then starts SetRingtoneService with the item, the asset folder and the
	 * RingtoneManager type. Each failed check shows a long toast and stops: no external storage,
	 * no playlist, no item at the index, a live stream, or a ringtone on a device without
	 * telephony.
	 */
	private void setSound(int trackIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem info;
				if (playlist.isValidIndex(trackIndex)) {
					info = playlist.getItem(trackIndex);
				}
				else {
					info = null;
				}
				if (info != null) {
					// A live stream has no file that could become a sound.
					if (info.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Only ringtones need a phone radio; notification and alarm sounds pass this
					// check.
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					// The result comes back as RINGTONE_SET or ERROR broadcasts, which
					// SetRingtoneReceiver is registered for.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", info);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
					return;
				}
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * statusText is set before the view check so saved state keeps the text even when the view is
	 * not yet inflated.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Only the three RingtoneManager types map to a name; any other value throws. Every caller
	 * here passes one of the three.
	 */
	private String getSoundTypeName(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}

	/**
	 * Does nothing while the time view has not been looked up; otherwise the timer stops and the
	 * text is left visible, since a tick may have hidden it.
	 */
	private void stopBlinking() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Produces "radio_event".
	 */
	private static String getAudioEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the manager. An empty playlist
	 * carrying the asset folder, shuffle mode, repeat OFF and owner class is handed over first as
	 * a template; the intent carries the four array resource ids and the JSON file name. The
	 * manager replies with PLAYLIST_EXPANDED or ERROR, and both stop the progress indicator
	 * started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.class);
		// Uses the same asset folder as the resource-built playlist in onCreate, so asset uris
		// resolve the same way.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614009830_e53c1b5155/radio_playlist_125";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1614009830_e53c1b5155_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1614009830_e53c1b5155_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1614009830_e53c1b5155_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1614009830_e53c1b5155_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614009830_e53c1b5155_playlist.json");
		// The manager saves the result itself, which is why the EXPANDED handler does not call
		// savePlaylist.
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Puts the seek bar and time text back to zero, looking the seek bar up if needed.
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
	 * Installs or updates the list adapter and then runs any pending autoplay. The adapter is
	 * created once; later calls only swap its playlist.
	 */
	private void setupPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}
		// The first call creates the adapter with this activity as click and menu listener.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1614009830_e53c1b5155));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Scrolls to the position saved by saveListPosition.
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrackIndex >= 0) {
				boolean playlistsMatched = playlist.isSameAs(audioService.getPlaylist());
				// Autoplay runs only when the service is stopped, or paused on another playlist. A
				// playing session, or this playlist's own paused session, is not interrupted.
				if (audioService.isStopped() || audioService.isPaused() && !playlistsMatched) {
					playTrackAt(autoPlayTrackIndex);
				}
				// The index is consumed whether or not it was played; with no service connected,
				// both autoplay flags stay for onServiceConnected.
				autoPlayTrackIndex = -1;
			}
			else {
				if (!autoPlayFirstTrack) {
					return;
				}
				boolean playlistsMatched = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !playlistsMatched) {
					playTrackAt(0);
				}
			}
			autoPlayFirstTrack = false;
		}
	}

	private SharedPreferences getAudioPreferences() {
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Shuffle mode priority: this activity's playlist, then the service, then SEQUENTIAL when
	 * neither exists.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void startBlinking() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	/**
	 * Default 0 scrolls to the top when nothing was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, plus the playlist's playback state and current index, in
	 * this activity's private preferences.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible; the top is stored instead.
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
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
	 * True only when both exist and the service's playlist isSameAs this one; most playback UI
	 * updates and previous/next delegation depend on it.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Before Android M no runtime check exists, so it is treated as allowed.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; PHONE_TYPE_NONE marks a device
	 * without a phone radio, where ringtone entries are hidden.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm == null) {
			return true;
		}
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * With the refresh item present, its action view is expanded to show progress; otherwise the
	 * request is kept in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void startRefreshProgress() {
		boolean pending;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else {
			pending = true;
		}
		startProgressWhenReady = pending;
	}

	/**
	 * Also clears any pending request, so a later menu rebuild does not start progress again.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * A tap on a list row. Negative indexes are ignored; others go through playTrackAt.
	 */
	@Override
	public final void onTrackClick(int trackIndex) {
		if (trackIndex < 0) {
			return;
		}
		playTrackAt(trackIndex);
		getAudioEventName();
		getString(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
	}

	/**
	 * -1 as backgroundColor leaves the controls bar unchanged; toolbarColor goes to
	 * applyThemeColors, where -1 means derive it from the theme.
	 */
	@Override
	protected final void applyToolbarColors(int backgroundColor, int toolbarColor) {
		if (backgroundColor != -1) {
			controlsBackgroundColor = backgroundColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(controlsBackgroundColor);
			}
		}
		applyThemeColors(toolbarColor);
	}

	/**
	 * Builds the long-press menu for a track. Each entry's item id is the track index and its
	 * group is the action, which onContextItemSelected reads back. A missing item leaves only the
	 * generic header, plus the ringtone, notification, alarm and share entries when their flags
	 * allow.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem info = playlist.getItem(trackIndex);
			if (info != null) {
				menu.setHeaderTitle(info.title);
				menu.add(TRACKMENU_TRACK_INFO, trackIndex, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone needs both the flag and a phone radio; notification and alarm need only
			// their flags.
			if (canSetRingtone && hasTelephony()) {
				menu.add(TRACKMENU_RINGTONE, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(TRACKMENU_NOTIFICATION, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(TRACKMENU_ALARM, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareInContextMenu) {
				menu.add(TRACKMENU_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public final String[] getActivityClassNames() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTypeName() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return sAppGate.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Only SETTINGS_REQUEST is handled here. If write access was granted and a request is pending,
	 * requestAndSetSound resumes it at the storage-permission step; otherwise the request is
	 * dropped. Every result is still forwarded to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SETTINGS_REQUEST) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
					requestAndSetSound(pendingRingtoneType, pendingTrackIndex);
				}
			}
			else {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatch for the control bar.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or 0 without a playlist, after handing
					// the playlist to the service.
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(intent);
					getAudioEventName();
					getString(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays this playlist, previous and next go to it; otherwise only
				// the local cursor moves and the list is redrawn to show it.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
				if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist it starts
				// from OFF.
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles a chosen track menu entry: the item id is the track index and the group id is the
	 * action. An id of -1 marks a menu item not built by onCreateTrackContextMenu and goes to
	 * super. Handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		int menuId = item.getGroupId();
		switch (menuId) {
			case TRACKMENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem info = playlist.getItem(trackIndex);
					if (info != null) {
						// The fetch itself starts in onPrepareDialog, which reads pendingInfoItem.
						pendingInfoItem = info;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case TRACKMENU_RINGTONE:
				// Sound entries first need the right to write system settings; once that is
				// present, the storage-permission chain in requestAndSetSound follows.
				if (canSetRingtone) {
					if (canWriteSettings()) {
						requestAndSetSound(TRACKMENU_RINGTONE, trackIndex);
					}
					else {
						requestWriteSettingsPermission(TRACKMENU_RINGTONE, trackIndex);
					}
				}
				break;
			case TRACKMENU_NOTIFICATION:
				if (canSetNotificationSound) {
					if (canWriteSettings()) {
						requestAndSetSound(TRACKMENU_NOTIFICATION, trackIndex);
					}
					else {
						requestWriteSettingsPermission(TRACKMENU_NOTIFICATION, trackIndex);
					}
				}
				break;
			case TRACKMENU_ALARM:
				if (canSetAlarmSound) {
					if (canWriteSettings()) {
						requestAndSetSound(TRACKMENU_ALARM, trackIndex);
					}
					else {
						requestWriteSettingsPermission(TRACKMENU_ALARM, trackIndex);
					}
				}
				break;
			case TRACKMENU_SHARE:
				if (showShareInContextMenu) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem info = playlist.getItem(trackIndex);
						if (info != null) {
							// The share text is built from the track's own metadata, not from what
							// the service is playing.
							String nowPlaying = buildNowPlayingText(info);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, TrackLabels.getLabel(this, radioLabelIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Download, then play. A play PendingIntent is built for the cache service to fire
			// when the download finishes. It carries the track index, player type, playlist id,
			// manager prefix, optional title, and a second PendingIntent that reloads the saved
			// playlist first. Live streams and non-downloadable items are skipped.
			case TRACKMENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem info = playlist.getItem(trackIndex);
					if (info != null && info.isDownloadable() && !info.type.isLiveStream()) {
						// With flags 0 the system reuses a PendingIntent whose intent and request
						// code match, so fresh ids keep each download's callbacks apart.
						int requestCode = IdGenerator.next();
						Playlist currentPlaylist = playlist;
						String title = info.title;
						Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1614009830_e53c1b5155_playlist.json");
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (autoPlayIntent != null) {
							// A bound cache service is called directly; without one the DOWNLOAD
							// action is started with the same uri and callback.
							if (cacheService != null) {
								cacheService.startDownload(info.uri, false, true, autoPlayIntent);
							}
							else {
								Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", info.uri);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);
								startService(downloadIntent);
							}
							getAudioEventName();
							getString(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case TRACKMENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem info = playlist.getItem(trackIndex);
					if (info != null && info.isDownloadable() && !info.type.isLiveStream()) {
						// Plain download with AUTOPLAY false, through the bound service or a
						// started intent.
						if (cacheService == null) {
							Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", info.uri);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							startService(intent);
						}
						else {
							cacheService.download(info.uri);
						}
					}
				}
				break;
			case TRACKMENU_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem info = playlist.getItem(trackIndex);
					if (info != null) {
						cacheService.cancelDownload(info.uri);
					}
				}
				break;
			case TRACKMENU_PLAY:
			case TRACKMENU_STREAM:
				playTrackAt(trackIndex);
				getAudioEventName();
				getString(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
				break;
			case TRACKMENU_PAUSE:
				// Pause and stop apply only to the track the service is currently on in this
				// playlist.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case TRACKMENU_STOP:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case TRACKMENU_REMOVE:
				if (audioService != null && playlist != null) {
					boolean removed = false;
					// If this is the current track, playback stops first; in both branches the
					// cache progress is reset to 0. Without a cache service a non-current track is
					// left unchanged.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
						removed = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						removed = true;
					}
					// The list is redrawn only when something changed.
					if (removed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case TRACKMENU_DELETE:
				if (playlist != null) {
					AudioItem info = playlist.getItem(trackIndex);
					if (info != null) {
						// Deletes the cached file through the bound service or a started DELETE
						// intent.
						if (cacheService == null) {
							Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", info.uri);
							startService(intent);
						}
						else {
							cacheService.delete(info.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Inflates the controls, wires the buttons and list, restores dialog and menu state, and
	 * chooses where the playlist comes from. If the manager is not already loading, an expandable
	 * playlist is loaded from JSON in the background; otherwise one is built at once from resource
	 * arrays. A load already in progress is left to finish and report back by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
		// The stub is replaced with the radio controls layout the first time; findViewById returns
		// null for it afterwards.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID, the inflated view keeps the id from its own layout, so lookups such as
			// R.id.play keep working.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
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
		if (radioLabelIndex == -1) {
			radioLabelIndex = TrackLabels.getDefaultIndex(this);
		}
		boolean showOldInfo;
		// showOldInfo is true when the info dialog was open, or when a fetch was running (a saved
		// pendingInfoItem).
		if (savedInstanceState != null) {
			showOldInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showOldInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
				showOldInfo = true;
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
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			showOldInfo = false;
		}
		Intent intent = getIntent();
		// The autoplay extra is read only on a fresh start, so recreation does not restart
		// playback.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Autoplay of the first track is off; only an explicit AutoPlayTrack index can start
		// playback.
		autoPlayFirstTrack = false;
		// When the manager is already busy, the screen waits for its broadcast instead of starting
		// another load.
		if (!Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009830_e53c1b5155_track_types, R.array.Shoutcastradio_1614009830_e53c1b5155_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A day-old saved playlist is accepted normally; 0 is passed while restoring a
				// track-info dialog.
				loadPlaylist(!showingTrackInfo && !showOldInfo ? PLAYLIST_MAX_AGE_MILLIS : 0L);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and shown at once.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614009830_e53c1b5155/radio_playlist_125";
				Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
						R.array.Shoutcastradio_1614009830_e53c1b5155_track_files,
						R.array.Shoutcastradio_1614009830_e53c1b5155_track_titles,
						R.array.Shoutcastradio_1614009830_e53c1b5155_track_descriptions,
						R.array.Shoutcastradio_1614009830_e53c1b5155_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				setupPlaylistAdapter();
			}
		}
		else {
			// On a fresh start both flags are recomputed; after recreation the restored values
			// stay.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009830_e53c1b5155_track_types, R.array.Shoutcastradio_1614009830_e53c1b5155_track_files);
			}
			if (Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The rotation is recorded once at creation.
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}
		applyThemeColors(-1);
	}

	/**
	 * Builds the two dialogs this activity manages; their contents are filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_TRACK_INFO:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
				.a()
				.setView(trackInfoView)
				.a(new DialogInterface.OnClickListener() {
					@Override public final void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public final void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				})
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate progress shown while track info is fetched.
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public final void onCancel(DialogInterface dlg) {
					// Cancelling stops the running task and removes the dialog, so the next
					// request builds a new one; with no task running, cancel only closes it.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingInfoItem = null;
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
	 * The share item is pinned to the action bar with its icon, or removed. The refresh item is
	 * kept only when needRefreshAction is set, and a deferred progress request is replayed once
	 * the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareInOptionsMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * The background task is cancelled and the service reference dropped so callbacks after
	 * destruction find nothing to use.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Options menu dispatch; items not marked handled also reach super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		Playlist.ShuffleMode shuffleMode;
		Playlist.RepeatMode repeatMode;
		switch (item.getItemId()) {
		// Always reports that no current track exists.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getAudioEventName();
			getString(R.string.Shoutcastradio_1614009830_e53c1b5155_activity_title);
			handled = true;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				applyRepeatMode(repeatMode, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				repeatMode = Playlist.RepeatMode.OFF;
				applyRepeatMode(repeatMode, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				repeatMode = Playlist.RepeatMode.ONE_TRACK;
				applyRepeatMode(repeatMode, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.share:
			// Share text prefers what the service is playing: its now-playing text (unless it is
			// the no_track string), then a shareable uri after a space. Without a current track in
			// the service, the playlist's current item is described instead, and with nothing at
			// all the default radio label is used.
			String nowPlaying = "";
			if (audioService != null && audioService.hasCurrentTrack()) {
				String text = audioService.getNowPlayingText();
				if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, text);
				}
				AudioItem info = audioService.getCurrentItem();
				// The uri is appended even when there is no text, so the share can be just the
				// uri.
				if (info != null && info.hasShareableUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += info.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// The service has no current track, so the local cursor is described.
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
			if (nowPlaying.length() == 0) {
				nowPlaying = getString(R.string.listening_to, TrackLabels.getLabel(this, radioLabelIndex));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			startActivity(intent);
			handled = true;
			break;
		// Both shuffle entries apply the mode but return false, so super also sees the item.
		case R.id.shuffle_mode_off:
			shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			applyShuffleMode(shuffleMode, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			applyShuffleMode(shuffleMode, null);
			handled = false;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on every pause so restoreListPosition can return to it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Runs before each dialog is shown. For track info it fills five sections, each shown only
	 * when its text is non-empty. For the progress dialog it starts the fetch that matches the
	 * item's kind; results return through listener objects given this activity.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO:
			// The dialog can be reshown by the system after showingTrackInfo is cleared; then the
			// view is left as it was.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty title falls back to the track_has_no_title string.
						titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
					}
					else {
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
							// Posting delays the scroll until after layout, when the restored
							// offset fits the content.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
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
		case DIALOG_GETTING_TRACK_INFO:
			// The local copy is what the tasks use; the field is written back before each task
			// starts.
			AudioItem pendingInfoItem = this.pendingInfoItem;
			// Without an item, a failure toast is posted and no task starts.
			if (pendingInfoItem == null) {
				if (handler != null) {
					handler.post(new Shoutcastradio_1614009830_e53c1b5155_TrackInfoFailedToast(this));
				}
				return;
			}
			// Live streams ask the stream server for station data. A uri equal to lastBadHtml
			// skips the request and shows the dialog with empty station data.
			if (pendingInfoItem.type.isLiveStream()) {
				if (hasNewErrorHtml(pendingInfoItem.uri)) {
					this.pendingInfoItem = pendingInfoItem;
					Shoutcastradio_1614009830_e53c1b5155_StreamInfoListener trackListener = new Shoutcastradio_1614009830_e53c1b5155_StreamInfoListener(this, pendingInfoItem);
					StreamInfoTask task = new StreamInfoTask(trackListener);
					trackInfoTask = task;
					task.execute(new String[]{pendingInfoItem.uri});
					return;
				}
				showTrackInfo(pendingInfoItem, ShoutcastInfo.empty());
				return;
			}
			this.pendingInfoItem = pendingInfoItem;
			Shoutcastradio_1614009830_e53c1b5155_TrackInfoReceiver trackListener = new Shoutcastradio_1614009830_e53c1b5155_TrackInfoReceiver(this, pendingInfoItem);
			// Packaged assets are read through a file descriptor; any other item is fetched
			// remotely by uri.
			if (pendingInfoItem.isAsset()) {
				AssetInfoTask task = new AssetInfoTask(trackListener);
				trackInfoTask = task;
				try {
					String trackName = pendingInfoItem.uri;
					// The path is folder/track when a folder is set, else the bare name: folder X
					// and track a.mp3 give X/a.mp3.
					String assetFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009830_e53c1b5155/radio_playlist_125";
					String fileName = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + trackName : trackName;
					task.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
					return;
				}
				catch (IOException e) {
					// When the asset cannot be opened the fetch is abandoned and a dialog without
					// tags is posted for the same item.
					e.printStackTrace();
					trackInfoTask = null;
					this.pendingInfoItem = null;
					if (handler != null) {
						handler.post(new Shoutcastradio_1614009830_e53c1b5155_TrackInfoWithoutTags(this, pendingInfoItem));
					}
					return;
				}
			}
			// Remote items are read by RemoteInfoTask from the uri.
			RemoteInfoTask task = new RemoteInfoTask(trackListener);
			trackInfoTask = task;
			task.execute(new String[]{pendingInfoItem.uri});
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Continues requestAndSetSound once the user answers. The request code is the pending sound
	 * type, so 1, 2 and 3 map to ringtone, notification and alarm. An empty grantResults counts as
	 * denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Pending state is cleared whatever the outcome, including codes passed on to super.
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Only expandable playlists are refreshed on return: an EXPANDED status re-runs expansion, a
	 * SAVED status reloads with the one-day age, and other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Set here and cleared in onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the dialog, progress and playlist flags under the same keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is open; otherwise
		// the last stored value is not written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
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
	 * Binds the audio service with a START intent unless bound or already binding, registers the
	 * three local receivers (each only if absent), and refreshes the controls.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playbackSource = PodcastPreferences.getPlayerType(this);
		// The binding flag covers the gap until onServiceConnected sets audioServiceBound.
		if (!audioServiceBound && !binding) {
			binding = true;
			Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Creating the receiver only when null keeps two starts without a stop from registering
		// twice.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// This uses whatever service reference exists; fresh data follows in onServiceConnected.
		updatePlaybackUi();
	}

	/**
	 * Mirrors onStart: saves, cancels the cache sync, unbinds, and unregisters, so nothing reaches
	 * this activity while it is hidden.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// An expandable playlist is saved unless a save is already running in the manager.
		if (playlistExpandable && !Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			binding = false;
		}
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		stopBlinking();
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}
		// Cached views are dropped so they are looked up again after the next start, and the
		// refresh indicator is collapsed.
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	@Override
	protected void onUserLeaveHint() {}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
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
	 * Receives playlist manager results. LOADED and EXPANDED adopt the manager's playlist, reset
	 * repeat to OFF, keep the current shuffle mode, pass it on to the service and rebuild the
	 * list. NOT_LOADED falls back to expanding from resources. An ERROR with ERROR_EXPANDING stops
	 * the progress indicator.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Decided before the playlist is replaced: the service is updated only when it
				// exists and holds no playlist or one isSameAs the old one.
				boolean updateService = true;
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Read before the swap, so the shuffle mode of the previous playlist carries over
				// to the loaded one.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loaded = Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupPlaylistAdapter();
					// The loaded playlist is written back at once.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
				return;
			}
			// Nothing usable was saved, so the playlist is rebuilt from the resource arrays.
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
				return;
			}
			// Same adoption as LOADED, without saving (the manager saves after expanding);
			// progress stops even when no playlist came back.
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean updateService = true;
				if (audioService == null
						|| audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
					updateService = false;
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist expanded = Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupPlaylistAdapter();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshProgress();
				return;
			}
			// In effect matches only the ERROR action; PLAYLIST_SAVED does nothing.
			if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009830_e53c1b5155.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws for a status string that names no PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Receives the audio service's broadcasts and applies them to the controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts about another playlist are ignored, so this screen only mirrors its own
			// session.
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// valueOf throws when the state extra is missing or names no PlaybackState.
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						setPlayingState(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					// On stop, the progress resets and the title is cleared unless it already
					// shows no_track.
					case Stopped:
						resetProgress();
						setPlayingState(false);
						stopBlinking();
						// Example: statusText "Song" becomes ""; "no track" text stays.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// updatePlaybackUi restarts the once-a-second position polling.
					case Playing:
						updatePlaybackUi();
						setPlayingState(true);
						stopBlinking();
						break;
					// Paused state blinks the time text until playback resumes or stops.
					case Paused:
						setPlayingState(false);
						startBlinking();
						break;
					default:
						break;
				}
				// After every state change the list is redrawn so rows show the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// Position pushes update the seek bar when present and the time text in both cases; a
			// missing extra reads as 0.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
					return;
				}
				int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
				setTimeText(TimeFormatter.format(position));
				return;
			}
			// Empty text shows no_track. New text is blanked while the service is stopped, unless
			// the title already shows no_track.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0) {
					// Example: stopped with title "Song" and new text "Next" leaves the title
					// empty.
					if (audioService != null
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						text = "";
					}
				}
				else {
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
				return;
			}
			// In effect only ERROR is handled: its message replaces the title; TRACK_CHANGED does
			// nothing here.
			if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	// Reconciles the cache state of each playlist item with the files on disk and the player state
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be set before execute; doInBackground reads the playlist, services and helpers
		 * through it.
		 */
		Shoutcastradio_1614009830_e53c1b5155 activity;

		/**
		 * Runs on a worker thread and returns whether any cache entry changed. With an audio
		 * service, downloaded flags are checked against files, queued items are downloaded, stale
		 * playing markers are stopped, and the current item gets the player's state. Without one,
		 * only the downloaded flags are checked.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.cacheService != null) {
				// When file checks are off, the presence test is skipped and a downloaded entry is
				// marked not downloaded.
				boolean checkFiles = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// With different playlists, current is the empty item and samePlaylist already
					// rules out the current-item branch.
					AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					// Cancellation is checked before each item, so a cancel from onStop ends the
					// loop early.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem info = activity.playlist.getItem(i);
						if (info != null) {
							String source = info.uri;
							boolean isCurrent = info.isSameAs(current);
							if (activity.cacheService.isCached(source)) {
								CacheItem cached = activity.cacheService.getItem(source);
								if (cached.downloaded) {
									// Example: marked downloaded, file checks on, file missing →
									// setDownloaded false and changed.
									if (!(checkFiles && activity.isCachedFilePresent(cached.fileName))) {
										activity.cacheService.setDownloaded(source, false);
										changed = true;
									}
								}
								else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
									// The DOWNLOADED state with no flag becomes flagged when the
									// file exists, or resets to NONE otherwise.
									if (checkFiles && activity.isCachedFilePresent(cached.fileName)) {
										activity.cacheService.setDownloaded(source, true);
									}
									else {
										activity.cacheService.setState(source, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cached.state;
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (info.isDownloadable() && !info.type.isLiveStream()) {
										activity.cacheService.download(info.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
									// Only the item the service is on may stay PLAYING or
									// STREAMING; others become STOPPED.
									activity.cacheService.setState(source, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current item's state follows the service: STREAMING or PLAYING
							// while playing, PAUSED when paused.
							if (samePlaylist && isCurrent) {
								CacheItem.CacheState playState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										playState = CacheItem.CacheState.STREAMING;
									}
									else {
										playState = CacheItem.CacheState.PLAYING;
									}
								}
								else {
									// Neither playing nor paused leaves the current item's state
									// as it was.
									if (!activity.audioService.isPaused()) {
										continue;
									}
									playState = CacheItem.CacheState.PAUSED;
								}
								activity.cacheService.setState(source, playState);
								changed = true;
							}
						}
					}
				}
				else {
					// No service: only the file reconciliation runs, and entries that pass it are
					// skipped.
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem info = activity.playlist.getItem(i);
						if (info != null) {
							String source = info.uri;
							if (activity.cacheService.isCached(source)) {
								CacheItem cached = activity.cacheService.getItem(source);
								if (cached.downloaded) {
									if (checkFiles && activity.isCachedFilePresent(cached.fileName)) {
										continue;
									}
									activity.cacheService.setDownloaded(source, false);
								}
								else {
									if (cached.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (checkFiles && activity.isCachedFilePresent(cached.fileName)) {
										activity.cacheService.setDownloaded(source, true);
									}
									else {
										activity.cacheService.setState(source, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {}

		/**
		 * The list is redrawn only when the task was not cancelled, something changed, and the
		 * list still exists.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
