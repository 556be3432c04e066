/*
 * Runs a radio playlist screen: a RecyclerView lists the tracks, and play, pause, stop, previous
 * and next controls drive a bound AudioService. Playback results come back as local broadcasts
 * that update the title, time text, seek bar and buttons. The playlist is loaded, expanded or
 * saved by the playlist manager service, which also replies by broadcast, and the list is handed
 * to AudioService so both can share one Playlist object. A per-track context menu covers downloads
 * through AudioCacheService, sharing, ringtone or sound setting behind permission steps, and a
 * track-info dialog filled by background tasks. onStart binds the service and registers the
 * receivers, and onStop undoes each of these steps, so the two must stay paired.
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

import com.bravetia.rusv.russianbible.app2021.AudioService.PlaybackState;
import com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState;
import com.bravetia.rusv.russianbible.app2021.Playlist.AdvanceReason;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistSource;
import com.bravetia.rusv.russianbible.app2021.Playlist.RepeatMode;
import com.bravetia.rusv.russianbible.app2021.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Activity for one radio playlist; it is the click listener for the control buttons and the track
 * click and track menu listener for PlaylistAdapter.
 */
public class Shoutcastradio_1614005611_067394d3ba extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	/**
	 * -1 means no label index chosen yet; onCreate replaces it with TrackLabels.getDefaultIndex,
	 * and the share fallbacks pass it to TrackLabels.getLabel.
	 */
	int contentTheme = -1;
	/**
	 * Placeholder value; applyThemeColors overwrites this and secondaryColor before either is
	 * applied to any view.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	private int controlsBackgroundColor;
	/**
	 * Together with pendingTrackIndex, this remembers a ringtone (1), notification (2) or alarm
	 * (3) request across permission dialogs and the settings screen; -1 in either field means
	 * nothing is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Created once by showToast and then reused, so a new message replaces the text of the visible
	 * toast instead of queueing another one.
	 */
	private Toast toast = null;

	/**
	 * Created with the activity on the main thread; track-info results are posted through it so
	 * dialogs are shown on that thread.
	 */
	private final Handler handler = new Handler();

	private int screenRotation = -1;

	/**
	 * Negative positions, such as RecyclerView's -1 "no position", are ignored so playTrack only
	 * gets row indexes.
	 */
	@Override
	public final void onTrackClick(int position) {
		if (position < 0) {
			return;
		}
		
		playTrack(position);

	    String eventName = buildEventName();
	    String eventTitle = getString(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);
	}

	/**
	 * A color1 of -1 leaves the controls background unchanged; color2 goes to applyThemeColors,
	 * where -1 means "take the color from the toolbar theme".
	 */
	@Override
	protected final void applyToolbarColors(int color1, int color2) {
		if (color1 != -1) {
			controlsBackgroundColor = color1;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(controlsBackgroundColor);
			}
		}

		applyThemeColors(color2);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		public AudioCacheServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	
	/**
	 * Turns AudioService broadcasts into UI updates; onStart registers it with the
	 * LocalBroadcastManager and onStop unregisters it.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		public AudioServiceReceiver() {
		}

		
		// Handles the operation results
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Broadcasts about a playlist other than this screen's are dropped, so playback
			// started elsewhere never changes these controls.
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {

				String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must hold the exact name of a PlaybackState constant;
				// Enum.valueOf throws for a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					// Preparing shows the pause button at once and resets the seek bar and time
					// text to zero for the new track.
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (titleBlinker != null) {
						if (timeCurrentView != null) {
							// The blinker may have left the time text INVISIBLE halfway through a
							// blink, so it is made visible again after stopping.
							titleBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				case Playing:
					// refreshPlaybackUi also restarts the once-a-second time updater, which stops
					// rescheduling itself while nothing plays.
					refreshPlaybackUi();
					updatePlayPauseButtons(true);
					if (titleBlinker != null) {
						if (timeCurrentView != null) {
							titleBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						// While paused, the blinker toggles the time text's visibility on each
						// tick.
						titleBlinker.start();
					}
					break;
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before being reset.
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						if (timeCurrentView != null) {
							titleBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared on stop unless it already shows the "no track" text.
					if (statusText != null  &&  !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state change rebinds all rows so per-row playback marks follow the
				// service; recyclerView is assumed set by onCreate.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				
				if (seekBar != null) {
					// The same position value drives the seek bar progress and the formatted time
					// text; without a seek bar only the text changes.
					int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the "no track" string, and while the player is
				// stopped any other text is replaced by an empty title.
				if (nowPlayingText == null  ||  nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null  &&  audioService.getPlaybackState() == PlaybackState.Stopped
						&&  statusText != null  &&  !statusText.equals(getString(R.string.no_track))) {
					// a stopped player keeps the title cleared
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	
	/**
	 * Each run flips timeVisible and applies it, so repeated runs make the current time blink; it
	 * is started on Paused and stopped on the other states and in onDestroy.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});
	
	/**
	 * Reads the service position once per run and reposts itself after 1000 ms only while the
	 * service is playing, so the loop ends on its own after a pause or stop.
	 */
	private Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {

					final int seekPosition = audioService.getCurrentPosition();
					// -1 from getCurrentPosition means no position; the time text then shows
					// "0:00".
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(timeUpdater, 1000);
					}

				} else {

					final int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}

				}
			}
		}
	};
	
	
	/**
	 * Runs on a background thread to reconcile each playlist item's cache record with the files on
	 * disk and with current playback, returning whether any record changed; onPostExecute then
	 * rebinds the list. The activity field must be set before execute.
	 */
	final class CacheUpdateTask extends AsyncTask {

		Shoutcastradio_1614005611_067394d3ba activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = activity.playlist;
			boolean changed = false;

			if (playlist != null  &&  activity.audioCacheService != null) {
				// The file-present checks below are combined with this flag, so when it is false
				// every downloaded record is treated as having lost its file.
				boolean autoDownloadAll = CacheSettings.isCacheEnabled();
				final boolean downloadQueue = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					// service is active
					boolean playing = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem playingItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();

					final int n = activity.playlist.size();
					for (int i = 0;  i < n  &&  !isCancelled();  ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							final String pathname = item.uri;
							final boolean isCurrent = item.isSameAs(playingItem);
							if (activity.audioCacheService.contains(pathname)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(pathname);

								// Example: a record marked downloaded whose file is gone has its
								// flag cleared, and changed becomes true so the list is redrawn.
								if (cacheItem.downloaded) {
									if (!(autoDownloadAll  &&  activity.isCachedFilePresent(cacheItem.fileName))) {
										// we lost the file, change our saved state
										activity.audioCacheService.setDownloaded(pathname, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									if (autoDownloadAll  &&  activity.isCachedFilePresent(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(pathname, true);
									} else {
										activity.audioCacheService.setState(pathname, CacheState.NONE);
									}
									changed = true;
								}

								CacheState cacheState = cacheItem.state;

								// Queued items start downloading only when auto-download is on and
								// the item is downloadable and not a live stream.
								if (downloadQueue  &&
									cacheState == CacheState.QUEUED) {
									if (item.isDownloadable()  &&  !item.type.isLiveStream()) {
										activity.audioCacheService.download(item.uri);
									}
								} else if ((cacheState == CacheState.PLAYING  ||
										cacheState == CacheState.STREAMING)  &&
										(!playing  ||  !isCurrent)) {
									activity.audioCacheService.setState(pathname, CacheState.STOPPED);
									changed = true;
								}
							}

							// The current item's record follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused; in any other state the item is
							// skipped without counting as a change.
							if (playing  &&  isCurrent) {
								// playing this item, update its cache state
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(pathname, CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(pathname, CacheState.PLAYING);
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.audioCacheService.setState(pathname, CacheState.PAUSED);
								}
								changed = true;
							}
						}
					}
				} else {
					// service is not active
					final int n = activity.playlist.size();
					for (int i = 0;  i < n  &&  !isCancelled();  ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							final String pathname = item.uri;
							if (activity.audioCacheService.contains(pathname)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(pathname);

								if (cacheItem.downloaded) {
									if (autoDownloadAll  &&  activity.isCachedFilePresent(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setDownloaded(pathname, false);
								} else {
									if (cacheItem.state != CacheState.DOWNLOADED) {
										continue;
									}
									if (autoDownloadAll  &&  activity.isCachedFilePresent(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(pathname, true);
									} else {
										activity.audioCacheService.setState(pathname, CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			
			return new Boolean(changed);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A task cancelled in onStop returns here without touching the views.
			if (isCancelled()) {
				return;
			}

			boolean changed = ((Boolean) result).booleanValue();

			if (changed  &&  activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheUpdateTask cacheTask;
	
	/**
	 * Set when cacheServiceConnection connects; while it is null the context-menu actions start
	 * AudioCacheService with an intent instead of calling it directly.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * Set when audioConnection connects and cleared in onDestroy; each use first checks it for
	 * null.
	 */
	private AudioService audioService;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView timeCurrentView;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private boolean timeVisible = false;
	/**
	 * True when refresh progress was requested before the options menu existed;
	 * onCreateOptionsMenu replays the request, and the flag survives recreation through the saved
	 * state.
	 */
	private boolean showingProgress;
	/**
	 * Keeps the refresh item in the options menu; it is set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	
	/**
	 * Mirrors the title text through setTrackTitle and is saved and restored so the title survives
	 * recreation.
	 */
	private String statusText;
	
	private MenuItem refreshMenuItem;	
	private LocalBroadcastManager localBroadcastManager;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	

	/**
	 * The track-info fields below are filled by showTrackInfoDialog, read by onPrepareDialog and
	 * saved in onSaveInstanceState, so the dialog can be rebuilt after recreation.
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
	 * The item whose info is being fetched; it is non-null while the progress dialog is up and is
	 * saved as a Parcelable so the fetch can restart after recreation.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * isChangedHtml compares a stream's uri to this value; when they are equal the stream info is
	 * not fetched and an empty info dialog is shown.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;
	/**
	 * The running info task; cancelled when its progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	
	private boolean playlistExpandable;
	
	/**
	 * serviceBound and bindRequested together keep onStart from binding twice; onStop resets both
	 * after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * autoPlayTrack holds the "AutoPlayTrack" intent extra (-1 for none); it is used by whichever
	 * of onServiceConnected and setupAdapter first has both a playlist and the service.
	 */
	private boolean autoPlayPending;
	private int autoPlayTrack = -1;

	
	protected final static int ID_TRACK_INFO_DIALOG = 2;
	protected final static int ID_GET_TRACK_INFO_DIALOG = 3;

	private final static int REQUEST_WRITE_SETTINGS = 50;
	
	/**
	 * These strings are the saved-state keys; changing one means a value saved under the old key
	 * is no longer restored.
	 */
	private final static String KEY_TRACK_INFO_SHOWING = "ShowingTrackInfo";
	private final static String KEY_LAST_BAD_HTML = "LastBad7Html";
	private final static String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private final static String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private final static String KEY_STATUS_TEXT = "StatusText";
	
	private final static String KEY_START_PROGRESS_WHEN_ACTIONBAR_READY = "StartProgressWhenActionReady";
	private final static String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private final static String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";


	/**
	 * May be replaced by the service's own instance in onServiceConnected or by the manager's
	 * current playlist when a load or expansion finishes.
	 */
	private Playlist playlist;
	/**
	 * These flags decide which context-menu entries are added and whether their actions run; with
	 * the three sound flags false, only track info and share are offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	private boolean showShareAction = true;

	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;

	
	private PlaylistManagerReceiver playlistManagerReceiver;


	private PlaylistLoader cacheConnection;
	private boolean cacheServiceBound;

	
	/**
	 * Links this screen to AudioService: on connect it stores the service, syncs the UI and
	 * playlist, and runs any pending autoplay.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// serviceReference is read through get(), so the service may come back null. Every use below
			// checks for that.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;
			
			refreshPlaybackUi();
			
			// A paused service gets the blinking time text back after reconnecting.
			if (audioService != null  &&  isPlayingCurrentPlaylist()) {
				if (audioService.getPlaybackState() == PlaybackState.Paused) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
			}
			
			// if needed, replace playlist
			if (playlist != null  &&  audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// When the service already holds a non-empty copy of the same playlist, this
				// screen adopts the service's instance so both share the current index and state;
				// a different non-empty list is left alone, and an empty or missing one is
				// replaced by ours.
				if (servicePlaylist != null  &&  servicePlaylist.size() != 0) {
					// service already has playlist, replace ours with it if it's the same one
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
			
				// An explicit track from the launch intent wins over a pending play from the first
				// track; both are cleared once used.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else  if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}   
		
		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps its last value until onDestroy.
			serviceBound = false;
		} 
	};


	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
		    // The cache service is told its current name before it merges in this screen's own
		    // cache file.
		    audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
		    cacheServiceBound = true;

		    audioCacheService.setCurrentName("audio_cache.dat");
		    audioCacheService.mergeAndLoad("Shoutcastradio_1614005611_067394d3ba_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheServiceBound = false;
			cacheConnection = null;
		}
	};
	
	
	/**
	 * Handles results from the playlist manager: loaded or expanded lists replace this screen's
	 * playlist, a failed load triggers expansion, and an expansion error stops the refresh
	 * progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		public PlaylistManagerReceiver() {
		}

		// Handles the operation results
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			final boolean loaded = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
			if (loaded  ||  
					"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Computed before the field is replaced: true when the service has no playlist or
				// plays the old one, so only then is the new list pushed to it; false when no
				// service is bound.
				final boolean playing = audioService != null  &&
						(audioService.getPlaylist() == null  ||
							audioService.getPlaylist().isSameAs(Shoutcastradio_1614005611_067394d3ba.this.playlist));

				// Repeat is always reset to OFF, and shuffle keeps the mode of the list being
				// replaced.
				final RepeatMode repeat = RepeatMode.OFF;
				final ShuffleMode shuffle = getPlaylistMode();
				Playlist playlist = Shoutcastradio_1614005611_067394d3ba_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					Shoutcastradio_1614005611_067394d3ba.this.playlist = playlist;

					Shoutcastradio_1614005611_067394d3ba.this.playlist.repeatMode = repeat;
					Shoutcastradio_1614005611_067394d3ba.this.playlist.shuffleMode = shuffle;
					
					// Carries the service's current track over to the new list before the adapter
					// is rebuilt.
					setCurrentPlaylist(Shoutcastradio_1614005611_067394d3ba.this.playlist);				
	
					setupAdapter();
					if (loaded) {
						// A freshly loaded list is written back through savePlaylist; expanded
						// lists are saved by the manager itself, as expandPlaylist requests.
						savePlaylist();
					}

					if (playing) {
						audioService.setPlaylist(Shoutcastradio_1614005611_067394d3ba.this.playlist);
						audioService.playerType = 3;
					}
					
					if (loaded) {
						refreshPlaybackUi();
						
						if (audioService != null  &&  isPlayingCurrentPlaylist()) {
							if (audioService.getPlaybackState() == PlaybackState.Paused) {
								if (titleBlinker != null) {
									titleBlinker.start();
								}
							}
						}
					}
				}
				
				// Only expansion starts the refresh progress, so only its completion stops it
				// here.
				if (!loaded) {
					stopRefreshProgress();
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When the manager reports that no list was loaded, one is built by expansion
				// instead.
				expandPlaylist();
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.ERROR".equals(action)) {
				
				String statusTag = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusTag != null) {
					// The STATUS extra must name a PlaylistStatus constant; valueOf throws
					// otherwise.
					PlaylistStatus status = PlaylistStatus.valueOf(statusTag);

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

	public class SetRingtoneReceiver extends BroadcastReceiver {

		public SetRingtoneReceiver() {
		}

		
		// Handles the operation results
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	
	/**
	 * A value of -1 takes the foreground color from the toolbar theme; if that theme attribute is
	 * missing, primaryColor keeps its previous value. The secondary color is derived, but only the
	 * primary one tints the buttons and texts here.
	 */
	private void applyThemeColors(int primaryBackgroundClr) {

		if (primaryBackgroundClr == -1) {
			// use default primary background color
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				Context context = ThemeUtils.createThemedContext(this, themeId);

				primaryBackgroundClr = ThemeUtils.getForegroundColor(context);
				primaryColor = primaryBackgroundClr;
			}
		} else {
			primaryColor = primaryBackgroundClr;
		}

		// Without a toolbar theme the secondary color simply equals the primary one.
		secondaryColor = primaryColor;
		
		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
		    Context context = ThemeUtils.createThemedContext(this, themeId);
		    
		    secondaryColor = ThemeUtils.getSecondaryColor(context, primaryColor);
		}
		
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
		    playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
		    pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(primaryColor);
		}
		
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(primaryColor);
		}
		
		ImageView stopButton = (ImageView) findViewById(R.id.stop);
		if (stopButton != null) {
		    stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	
	/**
	 * Registers an empty playlist carrying the asset folder and modes with the manager, then
	 * starts its EXPAND action with the resource arrays for files, titles, descriptions and types;
	 * the manager answers with PLAYLIST_EXPANDED or ERROR, and SAVE_AFTER_EXPANDING asks it to
	 * write the JSON file afterwards.
	 */
	private void expandPlaylist() {
		final String filesName = "Shoutcastradio_1614005611_067394d3ba/radio_playlist_69";
		
		Intent broadcastIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614005611_067394d3ba_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);

		builder.assetFolder = filesName;
		builder.source = PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = RepeatMode.OFF;

		builder.ownerClassName = getClass().getName();

		Playlist meta = builder.build();
		
		Shoutcastradio_1614005611_067394d3ba_PlaylistManager.setCurrentPlaylist(meta);

		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614005611_067394d3ba_track_files);
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614005611_067394d3ba_track_titles);
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614005611_067394d3ba_track_descriptions);
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614005611_067394d3ba_track_types);
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005611_067394d3ba_playlist.json");
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
		startService(broadcastIntent);
		
		// Shows refresh progress until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
		startRefreshProgress();
	}

	
	/**
	 * Each entry's group id names the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
	 * share) and its item id carries the track position, which onContextItemSelected decodes. An
	 * invalid index adds nothing; a null item still gets the other entries but no info entry.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.title);
					menu.add(6, position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
		
				// The ringtone entry appears only on devices that report a phone type.
				if (ringtoneAllowed  &&  isCellPhone()) {
					menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
				}
		
				if (notificationAllowed) {
					menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
				}
		
				if (alarmAllowed) {
					menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
				}
		
				if (shareAllowed) {
					menu.add(4, position, 0, R.string.audio_context_menu_share);
				}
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

	/**
	 * Builds "radio_event" by lower-casing "Radio" and appending "_event".
	 */
	private static String buildEventName() {
		String eventName = "Radio";
		eventName = eventName.toLowerCase();
		eventName += "_event";
		return eventName;
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);
	}

	private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();
	private static boolean sEnabled = true;
	
	@Override
	protected final boolean shouldShowAds() {
		// Delegates to the shared AdHelper with the key "none".
		return adController.isEnabled(this, "none");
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
	 * The time view is looked up lazily because onStop may run before any lookup and later lookups
	 * must find it again.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Lets a stream-info listener that holds only the activity show the info dialog.
	 */
	static void showStreamInfo(Shoutcastradio_1614005611_067394d3ba activity, AudioItem episode, ShoutcastInfo streamInfo) {
		activity.showTrackInfoDialog(episode, streamInfo);
	}
	
    /**
     * The write-settings screen reports nothing useful in resultCode, so permission is checked
     * again; if granted, the storage-permission step continues with the pending request, otherwise
     * the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_WRITE_SETTINGS) {
    		if (canWriteSettings()) {
    			// continue with the request
    			if (pendingRequestCode != -1  &&
    					pendingTrackIndex != -1) {
    				requestPermissionsFor(pendingRequestCode, pendingTrackIndex);
    			}
    		} else {
    			// permission was not granted
    			pendingRequestCode = -1;
    			pendingTrackIndex = -1;
    		}
    	}

    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	
    
	// click listeners
	
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
    	int id = view.getId();
    	
    	// Play hands this playlist to the service and starts it at the playlist's current index,
    	// or index 0 when there is no playlist.
    	if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent broadcastIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

		    	int currentTrackIndex = playlist != null ?
		    			playlist.getCurrentIndex() :
		    			0;
				broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", currentTrackIndex);
				broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				startService(broadcastIntent);

			    String eventName = buildEventName();
			    String eventTitle = getString(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);
			}
    	} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent broadcastIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(broadcastIntent);
			}
    	} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent broadcastIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(broadcastIntent);
			}
    	} else if (id == R.id.prev) {
    		
			// When the service plays this list it moves to the previous track; otherwise only the
			// local index moves and the rows are redrawn, without any playback.
			if (isPlayingCurrentPlaylist()) {
				
				Intent broadcastIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(broadcastIntent);
				
			} else {
				if (playlist != null) {
					playlist.moveToPrevious();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
    	} else if (id == R.id.next) {
    		
			if (isPlayingCurrentPlaylist()) {
				
				Intent broadcastIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(broadcastIntent);
				
			} else {
				if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
    	} else if (id == R.id.indicator_shuffle) {
			// The button toggles between SEQUENTIAL and SHUFFLE and confirms the new mode in a
			// toast.
			ShuffleMode mode = getPlaylistMode();
			if (mode == ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
    	} else if (id == R.id.indicator_repeat) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF; with no playlist the mode counts
			// as OFF, so the first tap selects ONE_TRACK.
			RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
			switch (mode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
    	}
    }
    
    
    // context menu item clicks
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track position set in onCreateTrackContextMenu; -1 marks an entry
		// that is not tied to a track.
		final int position = item.getItemId();
		
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		
		// Cases that need an unbound service fill in serviceIntent and set this flag; a single
		// startService after the switch sends it.
		boolean startService = false;
		Intent serviceIntent = null;

		switch (item.getGroupId()) {
		case 1: // Set as Ringtone
            // Needs WRITE_SETTINGS first; when it is missing the system settings screen is
            // offered, and onActivityResult continues with the storage permission.
            if (ringtoneAllowed) {
        		if (canWriteSettings()) {
        			requestPermissionsFor(1, position);
        		} else {
        			// permission not granted yet, ask it
        			requestWriteSettingsPermission(1, position);
        		}
            }
			break;
		case 2: // Set as Notification Sound
            if (notificationAllowed) {
        		if (canWriteSettings()) {
        			requestPermissionsFor(2, position);
        		} else {
        			// permission not granted yet, ask it
        			requestWriteSettingsPermission(2, position);
        		}
            }
			break;
		case 3: // Set as Alarm Sound
            if (alarmAllowed) {
        		if (canWriteSettings()) {
        			requestPermissionsFor(3, position);
        		} else {
        			// permission not granted yet, ask it
        			requestWriteSettingsPermission(3, position);
        		}
            }
			break;
		case 4: // Share Link
            if (shareAllowed) {
            	Intent sendIntent = null;
				if (playlist != null) {
					AudioItem episode = playlist.getItem(position);
					if (episode != null) {
						// Builds the "listening to" text from the item's title, album, artist,
						// year and shareable uri; the app label is used only when that text comes
						// back empty.
						String shareMsg = describeNowListening(episode);
						if (shareMsg.length() == 0) {
							String appName = TrackLabels.getLabel(this, contentTheme);
							shareMsg = getString(R.string.listening_to, appName);
						}
						
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
	
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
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
		case 6: // Track Info
			if (playlist != null) {
				AudioItem episode = playlist.getItem(position);
				if (episode != null) {
					// Stored before showDialog because onPrepareDialog reads it to choose and
					// start the fetch task.
					gettingTrackInfoItem = episode;
					showDialog(ID_GET_TRACK_INFO_DIALOG);
				}
			}
			break;
		// Builds a PLAY intent with the track index, playlist id, manager prefix, title and a
		// pending playlist LOAD intent, wrapped in a PendingIntent so the cache service can start
		// playback once the download ends.
		case 11: { // Download and play
			if (playlist != null) {
				AudioItem episode = playlist.getItem(position);
				if (episode != null  &&  episode.isDownloadable()  &&  !episode.type.isLiveStream()) {
					// Each PendingIntent gets its own IdGenerator request code so the LOAD and
					// PLAY intents are not matched to one another or to older ones.
					int requestCode = IdGenerator.next();
					
					final Playlist currentPlaylist = Shoutcastradio_1614005611_067394d3ba.this.playlist;
					final String episodeTitle = episode.title;
					
					Intent serviceExecIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, Shoutcastradio_1614005611_067394d3ba.this, AudioService.class);
					serviceExecIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
					serviceExecIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null) {
						serviceExecIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					serviceExecIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614005611_067394d3ba_PlaylistManager.getPrefix());
					if (episodeTitle != null  &&  !episodeTitle.isEmpty()) {
						serviceExecIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", episodeTitle);
					}
					
					Intent updateIntent = Shoutcastradio_1614005611_067394d3ba_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614005611_067394d3ba_playlist.json");
					serviceExecIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(),
							updateIntent, 0));

					PendingIntent pendingSvcExecIntent = PendingIntent.getService(this, requestCode, serviceExecIntent, 0);
					
					if (pendingSvcExecIntent != null) {
						// A bound cache service starts the download directly with the autoplay
						// intent; otherwise a DOWNLOAD intent carries the uri, AUTOPLAY true and
						// the same PendingIntent.
						if (audioCacheService != null) {
							audioCacheService.startDownload(episode.uri, false, true, pendingSvcExecIntent);
						} else {
							Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", episode.uri);
							cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
							cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingSvcExecIntent);
							startService(cacheIntent);
						}

						String eventName = buildEventName();
						String eventTitle = getString(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		// Queues a download without autoplay, only for downloadable items that are not live
		// streams.
		case 12: // Save for Later
			if (playlist != null) {
				AudioItem episode = playlist.getItem(position);
				if (episode != null  &&  episode.isDownloadable()  &&  !episode.type.isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.download(episode.uri);
					} else {
						startService = true;
						serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", episode.uri);
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
					}
				}
			}
			break;
		case 13: // Cancel Download
			if (playlist != null  &&  audioCacheService != null) {
				AudioItem episode = playlist.getItem(position);
				if (episode != null) {
					audioCacheService.cancelDownload(episode.uri);
				}
			}
			break;
		case 14: // Play Now
		// Entries 14 and 15 both just play the chosen track.
		case 15:
			playTrack(position);
			buildEventName();
			getString(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);
			break;
		
		case 16: // Pause
			// Pause is sent only when the service plays this list and the chosen row is its
			// current track.
			if (audioService != null  &&  playlist != null) {

				boolean playingList = playlist.isSameAs(audioService.getPlaylist());
				
				if (playingList  &&  playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());							
					startService = true;
				}
			}
			break;
		case 17: // Stop
			if (audioService != null  &&  playlist != null) {

				boolean playingList = playlist.isSameAs(audioService.getPlaylist());
				
				if (playingList  &&  playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
	
					serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService = true;
				}
			}
			break;
			
		// For the track currently playing from this list, playback is stopped and its stored
		// progress reset to 0; for any other track only the progress is reset, which needs the
		// cache service.
		case 18: // Mark Played
			boolean needRefresh = false;
			if (audioService != null  &&  playlist != null) {
				if (playlist.isSameAs(audioService.getPlaylist())  &&
					playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					
					audioService.stopPlayback();
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
					}

					needRefresh = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getItemUri(position), 0);
					needRefresh = true;
				}
			
				if (needRefresh) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			break;
			
		case 19: // Delete Audio File
			if (playlist != null) {
				AudioItem episode = playlist.getItem(position);
				if (episode != null) {
					if (audioCacheService != null) {
						audioCacheService.delete(episode.uri);
					} else {
						startService = true;
						serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", episode.uri);
					}
				}
			}
			break;

		default:
            return super.onContextItemSelected(item);
		}
		
		if (startService) {
			startService(serviceIntent);
		}
		
		return true;
	}


	/**
	 * Inflates the controls, wires the buttons and list, restores saved state, picks up autoplay
	 * from the launch intent, and either loads, builds or waits for the playlist depending on the
	 * manager's state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);

		// The stub is replaced by the radio controls layout; NO_ID keeps the inflated root's own
		// id.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null) {
				controlsStub.setVisibility(View.GONE);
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

		// The recycler is assumed to exist; many later methods call recyclerView.getAdapter()
		// without a null check.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (contentTheme == -1) {
			contentTheme = TrackLabels.getDefaultIndex(this);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean(KEY_TRACK_INFO_SHOWING);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			// A fetch in progress counts as restoring track info, which changes the max age passed
			// to loadPlaylist below.
			if (gettingTrackInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showingProgress = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTIONBAR_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		// Autoplay is read only on a fresh launch, so recreating the activity does not start the
		// track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// While the manager is loading or expanding, no second request is made; the expandable
		// flag is recomputed only on a fresh start, and the refresh progress is shown again during
		// an expansion.
		if (!Shoutcastradio_1614005611_067394d3ba_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1614005611_067394d3ba_track_types,
					R.array.Shoutcastradio_1614005611_067394d3ba_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist may be reused for up to a day
				loadPlaylist(!showingTrackInfo  &&  !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A list that cannot be expanded is built right here from the resource arrays, so
				// no manager round trip is needed.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614005611_067394d3ba/radio_playlist_69";
				PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
						R.array.Shoutcastradio_1614005611_067394d3ba_track_files,
						R.array.Shoutcastradio_1614005611_067394d3ba_track_titles,
						R.array.Shoutcastradio_1614005611_067394d3ba_track_descriptions,
						R.array.Shoutcastradio_1614005611_067394d3ba_track_types);
				resourceBuilder.source = PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				setupAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1614005611_067394d3ba_track_types,
						R.array.Shoutcastradio_1614005611_067394d3ba_track_files);
			}
			if (Shoutcastradio_1614005611_067394d3ba_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}

		// -1 makes applyThemeColors take its colors from the toolbar theme.
		applyThemeColors(-1);
	}


	/**
	 * The info dialog's view is kept in trackInfoView for onPrepareDialog to fill, and closing it
	 * either way clears showingTrackInfo; the progress dialog's cancel stops the fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ID_TRACK_INFO_DIALOG:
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
		case ID_GET_TRACK_INFO_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// removeDialog drops the cached progress dialog so the next request builds a
					// fresh one.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(ID_GET_TRACK_INFO_DIALOG);
					}
				}
			});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu options) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, options);
        
		// When share is allowed it is always shown as an action with its icon; otherwise the item
		// is removed.
		if (showShareAction) {
			MenuItem mi = options.findItem(R.id.share);
	        if (mi != null) {
	        	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	    		if (mi != null) {
	            	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    			mi.setIcon(R.drawable.ic_share_black_24dp);
	    		}
	        }
		} else {
			options.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists, and a progress request made
		// before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = options.findItem(R.id.refresh);

			// restore the progress bar
			if (showingProgress) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			options.removeItem(R.id.refresh);
		}

        return super.createOptionsMenu(inflater, options);
	}


	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		if (titleBlinker != null) {
			titleBlinker.stop();
		}
		audioService = null;
		super.onDestroy();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		final int id = item.getItemId();
		
		if (id == R.id.refresh) {
			// The scroll position is saved first so it can be restored once the expanded list
			// arrives.
			savePlaylistState();
			expandPlaylist();
			String eventName = buildEventName();
			String eventTitle = getString(R.string.Shoutcastradio_1614005611_067394d3ba_activity_title);
			processed = true;
		} else if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
		} else if (id == R.id.shuffle_mode_off) {
			// The shuffle items leave processed false, so the superclass also sees them.
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
		} else if (id == R.id.share) {
			// Share text comes from the service's now-playing text and the current item's
			// shareable uri when a track is loaded, else from the playlist's current item, else
			// from the app label.
			String content = "";
			if (audioService != null  &&  audioService.hasCurrentTrack()) {
				String trackTitle = audioService.getNowPlayingText();
				if (trackTitle != null  &&  trackTitle.length() > 0  &&
						!trackTitle.equals(getString(R.string.no_track))) {
					content = getString(R.string.listening_to, trackTitle);
				}
				
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null  &&  currentItem.hasShareableUri()) {
					if (content.length() > 0) {
						content  += " ";
					}
					content += currentItem.uri;
				}
			} else {
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						content = describeNowListening(playlist.getCurrentItem());
					}
				}
			}
			
			if (content.length() == 0) {
				String appName = TrackLabels.getLabel(this, contentTheme);
				content = getString(R.string.listening_to, appName);
			}
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");

			sendIntent.putExtra(Intent.EXTRA_TEXT, content);

			startActivity(sendIntent);
			processed = true;
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent broadcastIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(broadcastIntent);
			}
			processed = true;
		}
		
		return processed || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stores the scroll position, playback state and current track in the activity's
		// preferences.
		savePlaylistState();

		retainingInstance = false;
	}
	
	
	/**
	 * Fills the info dialog: each section's heading, divider and text are shown only when its text
	 * is non-empty. For the progress dialog it starts the fetch that matches the item type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
	    if (id == ID_TRACK_INFO_DIALOG) {
	    	if (showingTrackInfo) {
		    	if (trackInfoView != null) {
		    		TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
		    		if (titleTextView != null) {
		    			titleTextView.setText((trackInfoTitle == null  ||  trackInfoTitle.length() <= 0) ?
		    					getString(R.string.track_has_no_title) :
		    					trackInfoTitle);
		    		}
		    		
		    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		    		View divider = trackInfoView.findViewById(R.id.artist_line);
		    		TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		    		if (trackInfoArtist != null  &&  trackInfoArtist.length() > 0) {
		    			if (artistHeading != null) {
		    				artistHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.VISIBLE);
		    			}
		    			if (textView != null) {
		    				textView.setText(trackInfoArtist);
		    				textView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (artistHeading != null) {
		    				artistHeading.setVisibility(View.GONE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.GONE);
		    			}
		    			if (textView != null) {
		    				textView.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		    		divider = trackInfoView.findViewById(R.id.album_line);
		    		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
		    		if (trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0) {
		    			if (albumHeading != null) {
		    				albumHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.VISIBLE);
		    			}
		    			if (textView != null) {
		    				textView.setText(trackInfoAlbum);
		    				textView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (albumHeading != null) {
		    				albumHeading.setVisibility(View.GONE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.GONE);
		    			}
		    			if (textView != null) {
		    				textView.setVisibility(View.GONE);
		    			}
		    		}
		
		    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		    		divider = trackInfoView.findViewById(R.id.year_line);
		    		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
		    		if (trackInfoYear != null  &&  trackInfoYear.length() > 0) {
		    			if (yearHeading != null) {
		    				yearHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.VISIBLE);
		    			}
		    			if (textView != null) {
		    				textView.setText(trackInfoYear);
		    				textView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (yearHeading != null) {
		    				yearHeading.setVisibility(View.GONE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.GONE);
		    			}
		    			if (textView != null) {
		    				textView.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    		divider = trackInfoView.findViewById(R.id.shoutcast_line);
		    		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		    		if (trackInfoShoutcast != null  &&  trackInfoShoutcast.length() > 0) {
		    			if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.VISIBLE);
		    			}
		    			if (textView != null) {
		    				textView.setText(trackInfoShoutcast);
		    				textView.setVisibility(View.VISIBLE);
		    			}
		    		} else {
		    			if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.GONE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.GONE);
		    			}
		    			if (textView != null) {
		    				textView.setVisibility(View.GONE);
		    			}
		    		}
		    		
		    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		    		divider = trackInfoView.findViewById(R.id.description_line);
		    		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
		    		if (trackInfoDescription != null  &&  trackInfoDescription.length() > 0) {
		    			if (descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.VISIBLE);
		    			}
		    			if (divider != null) {
		    				divider.setVisibility(View.VISIBLE);
		    			}
		    			if (textView != null) {
		    				textView.setText(trackInfoDescription);
		    				textView.setVisibility(View.VISIBLE);
		    				
		    				final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		    				if (scrollView != null) {
		    					// Scrolling is posted so it runs after layout, when the
		    					// description's height is known.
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
		    			if (divider != null) {
		    				divider.setVisibility(View.GONE);
		    			}
		    			if (textView != null) {
		    				textView.setVisibility(View.GONE);
		    			}
		    		}
		    	}
	    	}
	    } else if (id == ID_GET_TRACK_INFO_DIALOG) {
	    	if (gettingTrackInfoItem != null) {
				AudioItem episode = gettingTrackInfoItem;
				// A live stream is queried with StreamInfoTask; an asset reads tags from its file
				// descriptor; anything else is fetched remotely by uri.
				if (episode.type.isLiveStream()) {
					// a live stream is queried again only when its page has changed
					boolean changed = isChangedHtml(episode.uri);
					if (changed) {
						gettingTrackInfoItem = episode;
						Shoutcastradio_1614005611_067394d3ba_StreamInfoListener streamListener = new Shoutcastradio_1614005611_067394d3ba_StreamInfoListener(this, episode);
						StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
							
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(episode.uri);
					} else {
						showTrackInfoDialog(episode, ShoutcastInfo.empty());
					}
				} else {
					gettingTrackInfoItem = episode;

					Shoutcastradio_1614005611_067394d3ba_TrackInfoReceiver taskListener = new Shoutcastradio_1614005611_067394d3ba_TrackInfoReceiver(this, episode);
					
					if (episode.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(taskListener);
						trackInfoTask = assetInfoTask;
						try {
							String audioUrl = episode.uri;
							// Example: folder "f" and uri "a.mp3" give the asset path "f/a.mp3";
							// an empty folder leaves the uri as the path.
							String audioFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005611_067394d3ba/radio_playlist_69";
							
							String pathName = audioUrl;
							if (audioFolder != null  &&  !"".equals(audioFolder)) {
								pathName = audioFolder + "/" + audioUrl;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(pathName);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the task state is cleared and a
							// tagless info view is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new Shoutcastradio_1614005611_067394d3ba_TrackInfoWithoutTags(this, episode));
							}
						}
					} else {
						RemoteInfoTask outOfBandTask = new RemoteInfoTask(taskListener);
						trackInfoTask = outOfBandTask;
						outOfBandTask.execute(episode.uri);
					}
				}
	    	} else {
	    		// With no item to fetch, a failure toast is posted.
	    		if (handler != null) {
	    			handler.post(new Shoutcastradio_1614005611_067394d3ba_TrackInfoFailedToast(this));
	    		}
	    	}
    	}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu options) {
        boolean result = super.onPrepareOptionsMenu(options);
        
        return result;
    }
	
	 
	/**
	 * Codes 1, 2 and 3 set a ringtone, notification or alarm sound for the pending track when the
	 * first result is granted; the pending request is cleared afterwards in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
		case 2:
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
		case 3:
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
		default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        	break;
		}
		
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}
	
	
	/**
	 * For expandable playlists, the manager's saved status decides the refresh: EXPANDED expands
	 * again, SAVED reloads with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdLoader.refresh();

			PlaylistStatus status = Shoutcastradio_1614005611_067394d3ba_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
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

	
	  @Override
	  public Object onRetainCustomNonConfigurationInstance() {
		  retainingInstance = true;
		  return super.onRetainCustomNonConfigurationInstance();
	  }
	  
	  
		/**
		 * The dialog's scroll offset is captured only while it is showing; otherwise no offset is
		 * saved and onCreate restores 0.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			if (gettingTrackInfoItem != null) {
				outState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackInfoItem);
			}
			outState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
			
			outState.putBoolean(KEY_TRACK_INFO_SHOWING, showingTrackInfo);
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					View scrollView = trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						trackInfoScrollY = scrollView.getScrollY();
						outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
					}
				}
			}
			outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
			outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
			outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
			outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
			outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
			outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

			
			outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTIONBAR_READY, showingProgress);
			
			outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
			
			outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
			
			outState.putString(KEY_STATUS_TEXT, statusText);
		}
	
	 
	/**
	 * Binds AudioService once, registers each receiver only if it is not registered yet, and then
	 * syncs the controls with the service.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerMode = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound  &&  !bindRequested) {
			bindRequested = true;
			
			Intent broadcastIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			 
			// BIND_AUTO_CREATE creates the service if it is not running; the START action and
			// player type ride on the bind intent.
			bindService(broadcastIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter statusIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");

			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver,  statusIntentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter statusIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, statusIntentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter statusIntentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_LOADED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_SAVED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			statusIntentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.broadcast.ERROR");
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, statusIntentFilter);
			}
		}
		
		refreshPlaybackUi();
	}

	
	@Override
	public void onStop() {
		super.onStop();
		
		// Saves the playlist unless the manager is already saving or expanding.
		if (playlistExpandable  &&  !Shoutcastradio_1614005611_067394d3ba_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		if (serviceBound) {
			// Unbinding resets both bind flags so the next onStart binds again.
			unbindService(audioConnection);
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
		
		if (timeCurrentView != null) {
			// Removes the pending time-updater run so it does not fire while the screen is hidden.
			timeCurrentView.removeCallbacks(timeUpdater);
		}

		// Views are dropped here and looked up again on the next use.
		trackTitleView = null;
		
		seekBar = null;

		stopRefreshProgress();
	}
	
	@Override
    protected void onUserLeaveHint() {
    }
	
	/**
	 * True only when a service is bound, a playlist exists and the service holds the same
	 * playlist.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null  &&  playlist != null  &&
				playlist.isSameAs(audioService.getPlaylist());
	}


	/**
	 * A null or empty path counts as missing; otherwise the cache service maps the name to a file
	 * path that is checked on disk.
	 */
	private boolean isCachedFilePresent(String localPath) {
		return audioCacheService != null  &&  localPath != null  &&  localPath.length() > 0  &&
				new File(audioCacheService.getFilePath(localPath)).exists();
	}


	/**
	 * Hands a new playlist to the service while keeping its current track. If the service's list
	 * equals the old one, the index is not touched; if it is not the same playlist as the new one,
	 * nothing is handed over. Otherwise the index comes from the service's list, or, when that
	 * index does not hold the service's current item, from searching the new list by item and then
	 * by uri; an index not found is not applied.
	 */
	private void setCurrentPlaylist(Playlist newPlaylist) {
		if (audioService != null  &&  newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// carry the service's current track over to the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1  ||  !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes over the service's playback state so rows show the right
				// mark.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}


	/**
	 * The same listener handles both buttons and tells them apart by the which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(clickListener).b(clickListener).setOnCancelListener(cancelListener).create().show();
	}
	
	
	/**
	 * Stores the request, then asks for WRITE_EXTERNAL_STORAGE, showing a rationale dialog first
	 * when the platform asks for one. If the permission is already granted, the sound is set at
	 * once and the pending request cleared; otherwise onRequestPermissionsResult finishes it.
	 */
	private void requestPermissionsFor(int requestCode, int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        	String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {        	
        		
        		showConfirmDialog(getString(R.string.file_save_permission_request),
        			new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(
									Shoutcastradio_1614005611_067394d3ba.this,
									new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE
									},
									pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}
						}
					},
					
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
						}
					});
            } else {
            	ActivityCompat.requestPermissions(this,
        				new String[] {
    						Manifest.permission.WRITE_EXTERNAL_STORAGE
        				},
        				requestCode);
            }
        } else {
        	switch (requestCode) {
			case 1:
				setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
        	}

        	pendingRequestCode = -1;
    		pendingTrackIndex = -1;
        }
	}

	
	/**
	 * Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)", followed by
	 * the uri when it can be shared. With no title, only a non-empty uri is used. Every result is
	 * wrapped in the listening_to string.
	 */
	private String describeNowListening(AudioItem item) {
		
		String appName = "";
		if (item != null) {
			String appTitle = item.title;
			
			if (appTitle != null  &&  appTitle.length() > 0) {
				String appAlbum = item.album;
				String appArtist = item.artist;
				String appYear = item.year;
				
				final boolean haveAlbum = appAlbum != null  &&  appAlbum.length() > 0;
				final boolean haveArtist = appArtist != null  &&  appArtist.length() > 0;
				final boolean haveYear = appYear != null  &&  appYear.length() > 0;
	
				if (haveAlbum  ||  haveArtist  ||  haveYear) {
					appTitle += " (";
					if (haveAlbum) {
						appTitle += appAlbum;
						if (haveArtist) {
							appTitle += ", " + appArtist;
						}
						if (haveYear) {
							appTitle += ", " + appYear;
						}
					} else if (haveArtist) {
						appTitle += appArtist;
						if (haveYear) {
							appTitle += ", " + appYear;
						}
					} else if (haveYear) {
						appTitle += appYear;
					}
					appTitle += ")";
				}

				if (item.hasShareableUri()) {
					if (appTitle.length() > 0) {
						appTitle += " ";
					}
					appTitle += item.uri;
				}
				appName = appTitle;
			} else {
				String appURL = item.uri;
				if (appURL != null  &&  appURL.length() > 0) {
					appName = item.uri;
				}
			}
		}
		
		return getString(R.string.listening_to, appName);
	}
	
	
	/**
	 * The manager reads the playlist registered with it, so setCurrentPlaylist must run before the
	 * SAVE action is started.
	 */
	private void savePlaylist() {
		// Save Playlist
		Intent broadcastIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614005611_067394d3ba_PlaylistManager.class);
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005611_067394d3ba_playlist.json");
		
		Shoutcastradio_1614005611_067394d3ba_PlaylistManager.setCurrentPlaylist(playlist);
		startService(broadcastIntent);
	}
	
	
	/**
	 * The manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which then triggers
	 * expansion.
	 */
	private void loadPlaylist(long expirationInterval) {
		// Load Playlist
		Intent broadcastIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005611_067394d3ba.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614005611_067394d3ba_PlaylistManager.class);
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005611_067394d3ba_playlist.json");
		
		broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationInterval);
		
		startService(broadcastIntent);
	}
	
	
	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null  &&  message.length() > 0) {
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
	 * The pause button replaces play only when asked for and when the service plays this list; any
	 * other case shows play.
	 */
	private void updatePlayPauseButtons(boolean showPause) {
		if (showPause  &&  isPlayingCurrentPlaylist()) {
			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}

			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}
			
			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Clears the fetch state at once and builds the dialog text on the handler. Example: with song
	 * title "X", the title becomes the episode title, two line separators and "X"; with no stream
	 * info, the title is the episode title alone.
	 */
	private void showTrackInfoDialog(final AudioItem episode, final ShoutcastInfo streamInfo) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(ID_GET_TRACK_INFO_DIALOG);
					
					// ShoutcastInfo.empty() means no stream data, so the Shoutcast section stays empty
					// and is hidden by onPrepareDialog.
					if (streamInfo == null  ||  streamInfo == ShoutcastInfo.empty()) {
						trackInfoTitle =  episode.title;
						
						trackInfoShoutcast = "";
					} else {
						String eol = System.getProperty("line.separator");
						
						String title = streamInfo.getSongTitle();
						
						if (title.length() > 0) {
							trackInfoTitle =  episode.title + eol + eol + streamInfo.getSongTitle();
						} else {
							trackInfoTitle = episode.title;
						}
						
						// A non-zero streamStatus shows the online text, zero the offline text;
						// listener counts and bitrate follow, one per line.
						trackInfoShoutcast = getString(streamInfo.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol;
						trackInfoShoutcast += getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + eol;
						trackInfoShoutcast += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + eol;
						trackInfoShoutcast += getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + eol;
						trackInfoShoutcast += getString(R.string.metadata_bitrate, streamInfo.bitrate);
					}
					
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = episode.description;
					trackInfoScrollY = 0;
					
					showingTrackInfo = true;
					showDialog(ID_TRACK_INFO_DIALOG);
					isChangedHtml(episode.uri);
				}
			});
		}
	}
	
	
	/**
	 * A null uri counts as unchanged, so a live stream without a uri gets the empty info dialog
	 * instead of a query.
	 */
	private boolean isChangedHtml(final String html) {
		return html != null  &&  !html.equals(lastBadHtml);
	}
	
	
	/**
	 * Expands the refresh item's action view when the menu exists; otherwise showingProgress
	 * records the request for onCreateOptionsMenu.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			showingProgress = false;
		} else {
			// the menu is not ready yet; start the progress once it is
			showingProgress = true;
		}
	}
	
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		showingProgress = false;
	}
	
	/**
	 * Applies the shuffle mode to this list and the service's list, and stores its name under
	 * PLAYLIST_MODE; commit writes synchronously.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null  &&  message.length() > 0) {
			showToast(message);
		}
	}

	
	/**
	 * The repeat mode goes to the service, this list and the REPEAT_MODE preference.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null  &&  message.length() > 0) {
			showToast(message);
		}
	}
	
	private boolean canWriteSettings() {
		// Below API 23 (M) there is no runtime WRITE_SETTINGS check, so it always counts as
		// granted.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true);
	}
	
	/**
	 * Opens the system write-settings screen for this app; the answer arrives in onActivityResult
	 * under REQUEST_WRITE_SETTINGS.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
								
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							}
						}
					},
					
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
						}
					});
	}
    
    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and phone capability for ringtones; only then is SetRingtoneService started with the item,
     * asset folder and type.
     */
    private void setRingtoneOrSound(int trackIndex, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(trackIndex)) ?
						playlist.getItem(trackIndex) :
						null;
					
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this
								,  getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type))
								, Toast.LENGTH_LONG).show();
				        return;
					}
					if (!isCellPhone()  &&  type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent broadcastIntent = new Intent(Shoutcastradio_1614005611_067394d3ba.this, SetRingtoneService.class);
					broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
					broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
					broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
					
					startService(broadcastIntent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this
					, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type))
					, Toast.LENGTH_LONG).show();
		}
	}
    
    
    /**
     * Records the text in statusText even when the view cannot be found, so it is still saved with
     * the instance state.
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
    
    private String getRingtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
        	return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
        	return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
        	return getString(R.string.alarm_sound);
        default:
        	// Only the three RingtoneManager types used here are accepted; any other value throws.
        	throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }
    
	
	/**
	 * Makes the given track the current one and starts playing it.
	 * @param index The track to make the current one.
	 */
	private void playTrack(int index) {
    	// The index is moved even when no service is bound, so the highlighted row changes without
    	// playback starting.
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// The item is read from the adapter; without an adapter or service, nothing is played.
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null  &&  audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent broadcastIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			broadcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
			startService(broadcastIntent);

			// Clearing the view makes refreshPlaybackUi reload the title from the service, since
			// it sets the title only when this field is null.
			trackTitleView = null;
			
			// If the service is not bound yet, it is bound with the same play intent, and
			// onServiceConnected syncs the UI.
			if (!serviceBound) {
				bindRequested = true;
				bindService(broadcastIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
    
    
	/**
	 * Syncs the controls with the service when it plays this list. The title is set only when
	 * trackTitleView is null; the time updater is removed before being reposted so only one update
	 * loop runs.
	 */
	private void refreshPlaybackUi() {
		if (audioService != null  &&  isPlayingCurrentPlaylist()) {
			
			if (audioService.hasCurrentTrack()) {
				
				if (trackTitleView == null) {
			    	setTrackTitle(audioService.getNowPlayingText());
				}
		
				final int seekPosition = audioService.getCurrentPosition(); 
				setTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");
				if (audioService.isPlaying()  &&
						timeCurrentView != null) {
					timeCurrentView.removeCallbacks(timeUpdater);
					timeCurrentView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the scroll position. Autoplay runs only when the service is stopped, or paused on another
	 * list, so it never interrupts this list's playback; autoPlayTrack is cleared either way.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614005611_067394d3ba));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		restoreScrollPosition();
		
		if (playlist != null  &&  audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playingList = playlist.isSameAs(audioService.getPlaylist());
			
		    	if (audioService.isStopped()  ||
		    			(audioService.isPaused()  &&  !playingList)) {
		    		playTrack(autoPlayTrack);
		    	}
		    	autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean playingList = playlist.isSameAs(audioService.getPlaylist());

		    	if (audioService.isStopped()  ||
		    			(audioService.isPaused()  &&  !playingList)) {
		    		playTrack(0);
		    	}
			} else {
				// With nothing pending, the method returns without touching autoPlayPending.
				return;
			}
			
	    	autoPlayPending = false;
		}
	}
	
	private SharedPreferences getPrefs() {
		// One shared preference file holds the shuffle and repeat modes.
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Uses this playlist's shuffle mode, then the service's, then SEQUENTIAL.
	 */
	private ShuffleMode getPlaylistMode() {
		ShuffleMode result = null;
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					result = audioService.getShuffleMode();
				} else {
					result = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		
		return result;
	}
	
	
	private void restoreScrollPosition() {
		// getPreferences(0) is this activity's own private file, written by savePlaylistState;
		// without a saved index the list scrolls to row 0.
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	
	private void savePlaylistState() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, which is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
		
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						// playbackState is stored by its enum name alongside the current track
						// index.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	private boolean isCellPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE
		// does.
		return  (tm == null  ||  tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only and other states are treated as unavailable.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
	
}
