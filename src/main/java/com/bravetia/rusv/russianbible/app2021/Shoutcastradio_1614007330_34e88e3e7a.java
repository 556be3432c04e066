/*
 * Runs a radio playlist screen: it shows the tracks in a RecyclerView, hands the playlist to
 * AudioService for playback, and updates the play, pause, stop, title and time views from the
 * service's local broadcasts. The playlist is built directly from resource arrays when it is not
 * expandable. Otherwise the PlaylistManager service loads it or expands it, reports back through
 * broadcasts, and the receiver adopts the playlist it publishes through getCurrentPlaylist.
 * onStart binds the audio service and registers the receivers; onStop saves the playlist, unbinds
 * and unregisters them. The context menu packs a track index and an action into each item, and
 * these drive sharing, cache downloads, track-info dialogs and the permission steps for setting
 * ringtones.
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
 * The activity is its own click listener for the control buttons and its own track click and
 * context-menu listener for PlaylistAdapter rows; refreshList passes this instance to the adapter
 * for those roles.
 */
public class Shoutcastradio_1614007330_34e88e3e7a extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	/**
	 * Static, so every instance of this activity shares one helper; shouldShowAds asks it with the
	 * key "none".
	 */
	private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();

	/**
	 * Set from the binder in audioConnection and cleared only in onDestroy; most uses check it for
	 * null because the binding is asynchronous and the reference lookup may return null.
	 */
	private AudioService audioService;
	/**
	 * Set by cacheConnection; while cacheService is null, the cache actions in
	 * onContextItemSelected fall back to starting AudioCacheService with an intent.
	 */
	private boolean cacheBound;
	private AudioCacheService cacheService;
	
	/**
	 * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
	 * a non-null value also means "currently registered".
	 */
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * LocalBroadcastManager delivers only broadcasts sent within this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Cancelled and cleared in onStop so a sync cannot outlive the visible activity.
	 */
	private CacheSyncTask cacheSyncTask;
	
	/**
	 * Index into TrackLabels, seeded from its default in onCreate; it supplies the fallback
	 * "listening to" label for sharing.
	 */
	int currentIndex = -1;
	/**
	 * Remembers a ringtone request (1 ringtone, 2 notification, 3 alarm) across the permission
	 * dialog and the system settings screen; -1 means no request is pending.
	 */
	private int pendingRequestType = -1;
	/**
	 * Track index paired with pendingRequestType, reset to -1 whenever the request finishes or is
	 * abandoned.
	 */
	private int pendingTrackIndex = -1;
	/**
	 * Re-read from PodcastPreferences in every onStart.
	 */
	private PlayerType podcastMode = PlayerType.STREAM;
	
	/**
	 * A single Toast is reused by showToast so a new message replaces the visible one instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Replaced in applyColors with either the given foreground colour or the toolbar theme's
	 * foreground colour.
	 */
	private int accentColor = -536870913;
	/**
	 * Derived from accentColor through the toolbar theme's secondary colour when that theme
	 * attribute exists.
	 */
	private int toolbarAccentColor = -536870913;
	
	/**
	 * bindRequested stops onStart from calling bindService again while a bind is still waiting for
	 * its callback; onStop clears both flags after unbinding.
	 */
	private boolean serviceBound = false, bindRequested = false;
	/**
	 * Each flag gates the matching context-menu entry and its handler in onContextItemSelected.
	 */
	private boolean showRingtoneOption = false, showNotificationOption = false, showAlarmOption = false;
	private boolean showShareOption = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action is shown or removed.
	 */
	private boolean showShareMenu = true;

    /**
     * Inflated for dialog 2 and reused by onPrepareDialog and onSaveInstanceState to fill it and
     * read its scroll offset.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * Text shown in the track-info dialog; all of it is saved in onSaveInstanceState so the dialog
     * can be rebuilt after recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * True while dialog 2 is meant to be visible; the dialog's button and cancel listeners clear
     * it.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched for dialog 3; saved as a Parcelable so the fetch can
     * restart after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task; kept so cancelling dialog 3 or destroying the activity can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewHtml to decide whether a live stream's info should be fetched again;
     * volatile because it may be read from a thread other than the one that writes it.
     */
    volatile String lastBadHtml;
    
	/**
	 * True when the playlist has to come from the PlaylistManager service rather than straight
	 * from resources; restored from saved state and checked in onRestart and onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, track 0 is played once both the service and the playlist are available; onCreate
	 * resets it to false.
	 */
	private boolean autoPlayPending;
	
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and false in onPause.
	 */
	private boolean retaining;
	
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	/**
	 * Null until the menu is created, or when the refresh action is removed; the refresh animation
	 * methods work only through this item.
	 */
	private MenuItem refreshMenuItem;
    /**
     * progressAnimating records that an animation was requested before the menu item existed;
     * needRefreshAction decides whether the refresh item stays in the menu.
     */
    private boolean progressAnimating, needRefreshAction;
    
	/**
	 * The activity's playlist; it may be swapped for the service's own instance when the two
	 * describe the same list, so both share one current index and state.
	 */
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private PlaylistLoader boundHelper;
	private ImageButton playButton, pauseButton, stopButton;
	private SeekBar seekBar;
	private TextView trackTitleView, timeCurrentView;
	/**
	 * The last title text set, kept even without a title view so it can be saved and restored;
	 * compared against the no_track string in several places.
	 */
	private String statusText;
	/**
	 * Flipped on every blink tick to alternate the time view's visibility.
	 */
	private boolean titleBlinkVisible = false;
	/**
	 * Created while the activity is being constructed, so runnables posted to it run on that same
	 * thread, which is where the dialogs and views are touched.
	 */
	private final Handler mainHandler = new Handler();
	private int controlsColor;
	/**
	 * Captured from the default display in onCreate.
	 */
	private int lastDisplayRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra; -1 means none, and it is
	 * reset to -1 after it is used so playback starts only once.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Once bound, it refreshes the controls, restarts the blink if this playlist is paused,
	 * reconciles the activity's and service's playlists, and then performs any pending auto-play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service instance is read through the binder's serviceReference; the result can
			// be null, which is why the following steps test audioService again.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;
			updateControls();
			// A paused track shows its time blinking, so the blinker resumes if the service is
			// paused on this playlist.
			if (audioService != null && isCurrentTrackPlaying()) {
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
					if (titleBlinker != null)
						titleBlinker.start();
				}
			}

			// If the service holds no tracks it receives this playlist. If it holds the same
			// playlist, the activity adopts the service's instance and the adapter is pointed at
			// it. A different playlist in the service is left playing untouched.
			if (playlist != null && audioService != null) {
				Playlist copyPlaylist = audioService.getPlaylist();
				if (copyPlaylist == null || copyPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else {
					if (playlist.isSameAs(copyPlaylist)) {
						// Replacing the field means the list rows and the service read one object,
						// so current-index changes made by the service show in the list.
						playlist = copyPlaylist;
                        audioService.playerType = 3;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(copyPlaylist);
					}
				}
				// An explicit autoPlayTrack wins over autoPlayPending; both are cleared so
				// playback starts only on the first connection.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else {
					if (autoPlayPending) {
						playTrack(0);
						autoPlayPending = false;
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			// Sets the current cache file name and then merges in this activity's own cache file,
			// in that order.
			cacheService.setCurrentName("audio_cache.dat");
            cacheService.mergeAndLoad("Shoutcastradio_1614007330_34e88e3e7a_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The helper depends on the cache service, so it is dropped together with the
			// connection.
			boundHelper = null;
		}
	};

	// Toggles the time display while playback is paused
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {

		@Override
		public void run() {
			// Each tick applies the state and then flips it; because titleBlinkVisible starts
			// false, the first tick hides the time and the second shows it again.
			if (timeCurrentView != null) {
				if (titleBlinkVisible)
					timeCurrentView.setVisibility(View.VISIBLE);
				else
					timeCurrentView.setVisibility(View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

    /**
     * Updates the seek bar and time text from the service position and reposts itself after 1000
     * ms only while the service reports playing, so the loop ends by itself when playback stops or
     * pauses.
     */
    private Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// A position of -1 means the service has no position yet, so the time shows
					// "0:00" instead of a formatted value.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// When a seek bar exists the repeat is posted on it; otherwise it is
						// posted on the time view.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
    	
    };
	
	/**
	 * Receives the audio service's state, position, now-playing and error broadcasts; broadcasts
	 * are ignored unless the service holds this activity's playlist, so another playlist's
	 * playback cannot change this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (!isCurrentTrackPlaying())
				return;
			
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// Enum.valueOf needs the extra to name a PlaybackState constant exactly; a missing
				// or unknown name throws.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				switch (state) {
				// Preparing shows the pause button, stops any blink with the time forced visible,
				// and resets progress to zero before the new track reports a position.
				case Preparing:
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayPause(true);
					if (titleBlinker != null && timeCurrentView != null) {
						titleBlinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again before being reset.
					if (seekBar == null)
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					updatePlayPause(false);
					if (titleBlinker != null && timeCurrentView != null) {
						titleBlinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					// A "no track" message is left in place; any other title is cleared when
					// playback stops.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					updateControls();
					updatePlayPause(true);
					if (titleBlinker != null && timeCurrentView != null) {
						titleBlinker.stop();
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// Pausing shows the play button and starts the blinking time display.
				case Paused:
					updatePlayPause(false);
					if (titleBlinker != null)
						titleBlinker.start();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so per-track indicators follow the
				// service; recyclerView is assumed set because onCreate assigns it.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 when missing, which formats as the start of the
				// track.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				// An empty or missing title becomes the no_track string; while the service is
				// stopped, a real title is blanked unless the current status is already the
				// no_track text.
				if (title == null || title.length() == 0) {
					title = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
					statusText != null && !statusText.equals(getString(R.string.no_track))) {
					title = "";
				}
				setTrackTitle(title);
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				// Only a non-null error message replaces the title.
				if (errorMessage != null)
					setTrackTitle(errorMessage);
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

			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	
	/**
	 * Reacts to the PlaylistManager's load, expand and error results; for LOADED and EXPANDED it
	 * adopts the manager's current playlist, keeps the shuffle mode, forces repeat off and passes
	 * the list to the service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Evaluated before playlist is reassigned, so the comparison is against the
				// previous playlist: the service is re-fed only if it had no playlist or held this
				// one.
				boolean startPlaying = (audioService != null && (audioService.getPlaylist() == null ||
				audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist copyPlaylist = Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.getCurrentPlaylist();
				if (copyPlaylist != null) {
					playlist = copyPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					// syncServicePlaylist carries the service's current track and state into the
					// new list before the list view is refreshed.
					syncServicePlaylist(playlist);
					
					refreshList();
					// Writing the loaded list back also sets it as the manager's current playlist.
					savePlaylist();
					
					if (startPlaying) {
						audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
					}
					
					updateControls();

					if (audioService != null && isCurrentTrackPlaying()) {
						if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
							if (titleBlinker != null)
								titleBlinker.start();
						}
					}
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved playlist can be loaded, the list is rebuilt by expanding it from
				// resources.
				startExpandPlaylist();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean startPlaying = (audioService != null && (audioService.getPlaylist() == null ||
				audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist copyPlaylist = Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.getCurrentPlaylist();
				if (copyPlaylist != null) {
					playlist = copyPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncServicePlaylist(playlist);
					
					refreshList();
					
					if (startPlaying) {
						audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
					}
				}
				stopRefreshAnimation();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusValue = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					// Only ERROR_EXPANDING changes the UI, by stopping the refresh animation; an
					// unknown status name makes valueOf throw.
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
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
	
	/**
	 * Reconciles the cache service's entries for every track with the files on disk and, when the
	 * audio service exists, with its playback state; it returns a Boolean telling onPostExecute
	 * whether the list must be redrawn. The activity field must be assigned before execute because
	 * doInBackground dereferences it.
	 */
	final class CacheSyncTask extends AsyncTask {

        Shoutcastradio_1614007330_34e88e3e7a activity;
        
		@Override
		protected Object doInBackground(Object[] params) {
			boolean needUpdate = false;
			if (activity.playlist != null && activity.cacheService != null) {
				// With cache checking disabled, every downloaded entry fails the file check below
				// and is marked not downloaded.
				boolean checkDownloadFiles = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					// Playback states are applied only when the service is playing from this same
					// playlist.
					boolean playingWhichPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// AudioItem.empty() stands in for "no playing item" so isSameAs later always
					// gets a non-null argument.
					AudioItem playingItem = (playingWhichPlaylist ?
					activity.audioService.getCurrentItem() : AudioItem.empty());
					int count = activity.playlist.size();
					for (int i = 0; i < count; i++) {
						// Cancellation is checked once per track so onStop's cancel ends the loop
						// early.
						if (isCancelled())
							break;
						
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                        	continue;
                        
                        String uri = item.uri;
                        boolean itemIsPlayingItem = item.isSameAs(playingItem);

                        if (activity.cacheService.contains(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							// A downloaded flag survives only when cache checking is on and the
							// file exists; otherwise the flag is cleared and a redraw is
							// requested.
							if (cacheItem.downloaded) {
								if (!(checkDownloadFiles && activity.cachedFileExists(cacheItem.fileName))) {
									activity.cacheService.setDownloaded(uri, false);
									needUpdate = true;
								}
                            }
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (checkDownloadFiles && activity.cachedFileExists(cacheItem.fileName)) {
									activity.cacheService.setDownloaded(uri, true);
								}
								else {
									activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								needUpdate = true;
							}
						
							CacheItem.CacheState state = cacheItem.state;
							if (autoDownload && state == CacheItem.CacheState.QUEUED) {
								// If automatic download is specified, resume current downloads
								// if applicable
								if (item.isDownloadable() && !item.type.isLiveStream()) {
									// Try to cache anything that's not on the local file system *and*
									// isn't a live stream
									activity.cacheService.download(item.uri);
								}
							}
							else if (state == CacheItem.CacheState.PLAYING ||
								state == CacheItem.CacheState.STREAMING) {
								if (!(playingWhichPlaylist && itemIsPlayingItem)) {
									activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
									needUpdate = true;
								}
							}
						}
						
						// The current item's cache state is set from the player: STREAMING or
						// PLAYING while playing, PAUSED while paused; a stopped player leaves it
						// unchanged.
						if (playingWhichPlaylist && itemIsPlayingItem) {
							// If this is the playing item, make the cache state match the 
							// player state
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming())
									activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
								else
									activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
								needUpdate = true;
							}
							else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
								needUpdate = true;
							}
						}
					}
				}
				else {
					int count = activity.playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled())
							break;
						
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                        	continue;
                        
                        String uri = item.uri;

                        if (activity.cacheService.contains(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							if (cacheItem.downloaded) {
								if (!(checkDownloadFiles && activity.cachedFileExists(cacheItem.fileName))) {
									activity.cacheService.setDownloaded(uri, false);
									needUpdate = true;
								}
                            }
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (checkDownloadFiles && activity.cachedFileExists(cacheItem.fileName)) {
									activity.cacheService.setDownloaded(uri, true);
								}
								else {
									activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								needUpdate = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService audioCacheService = activity.cacheService;
			}
			
			return needUpdate;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean needUpdate = (Boolean) result;
			// A cancelled task, or one with nothing changed, leaves the list alone.
			if (!isCancelled() && needUpdate && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Static entry point that forwards to the private showTrackInfo for the given activity.
	 */
	static void showStreamInfo(Shoutcastradio_1614007330_34e88e3e7a activity, AudioItem item, ShoutcastInfo info) {
		activity.showTrackInfo(item, info);
	}
	
    /**
     * Builds share text as "title (album, artist, year)" plus the item's URI when it is shareable,
     * then wraps it in the listening_to string. For title "Song", no album, artist "Band", no
     * year, it yields "Song (Band)". Without a title only the URI is used, and a null item passes
     * an empty argument to listening_to.
     */
    private String describeTrack(AudioItem item) {
    	String text = "";
    	if (item != null) {
	    	String title = item.title;
	    	if (title != null && title.length() > 0) {
		    	String album = item.album;
		    	String artist = item.artist;
		    	String year = item.year;
		    	boolean hasAlbum = (album != null && album.length() > 0);
		    	boolean hasArtist = (artist != null && artist.length() > 0);
		    	boolean hasYear = (year != null && year.length() > 0);
		    	if (hasAlbum || hasArtist || hasYear) {
		    		// The parentheses are added only when at least one of album, artist or year is
		    		// present, and commas appear only between present parts.
		    		title = title + " (";
		    		if (hasAlbum) {
		    			title += album;
		    			if (hasArtist) {
		    				title += ", ";
		    				title += artist;
		    			}
		    			if (hasYear) {
		    				title += ", ";
		    				title += year;
		    			}
		    		}
		    		else if (hasArtist) {
		    			title += artist;
		    			if (hasYear) {
		    				title += ", ";
		    				title += year;
		    			}
		    		}
		    		else if (hasYear) {
		    			title += year;
		    		}
		    		title += ")";
		    	}
		    	if (item.hasShareableUri()) {
			    	if (title.length() > 0)
			    		title += " ";
			    	title += item.uri;
		    	}
		    	text = title;
	    	}
	    	else if (item.uri != null && item.uri.length() > 0)
	    		text = item.uri;
    	}
		text = getString(R.string.listening_to, text);
    	return text;
    }


    /**
     * Negative positions are ignored; anything else becomes the playlist's current track and
     * starts playing.
     */
    @Override
    public void onTrackClick(int position) {
		if (position < 0)
			return;

        playTrack(position);
		eventName();
		getString(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);
    }

    /**
     * Each entry encodes the action in its group id and the track index in its item id;
     * onContextItemSelected decodes both. The info entry is offered only for a track that exists,
     * and the ringtone entry only on devices with telephony.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem item = playlist.getItem(position);
	        if (item != null) {
	            menu.setHeaderTitle(item.title);
	            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
	        }
	        else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);            	
	        }
			if (showRingtoneOption && hasTelephony())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if (showNotificationOption)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if (showAlarmOption)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if (showShareOption) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
        }
	}

    /**
     * The parameter acts as the playing flag: the pause button shows only when it is true and the
     * service holds this playlist, and otherwise the play button shows. Exactly one of the two is
     * visible after each call.
     */
    private void updatePlayPause(boolean animate) {
        boolean playing = (animate && isCurrentTrackPlaying());
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    /**
     * A background colour of -1 means none was supplied, so the controls keep their current
     * background; the foreground colour always goes through applyColors.
     */
    @Override
    protected void applyToolbarColors(int controlBackgroundColor, int foregroundColor) {
        if (controlBackgroundColor != -1) {
            controlsColor = controlBackgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(controlsColor);
        }
        applyColors(foregroundColor);
    }

    /**
     * A colour of -1 asks for the toolbar theme's foreground colour; if that theme attribute is
     * missing, accentColor keeps its previous value. The accent then tints the play, pause and
     * stop icons and colours the title and time text.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                accentColor = color;
            }
        }
        else
            accentColor = color;
        toolbarAccentColor = accentColor;
        int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
            toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), accentColor);
        Object obj = (ImageView) findViewById(R.id.play);
        if (obj != null)
        {
            ((ImageView) (obj)).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        obj = (ImageView) findViewById(R.id.pause);
        if (obj != null)
        {
            ((ImageView) (obj)).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        obj = (TextView) findViewById(R.id.track_title);
        if (obj != null)
        {
            ((TextView) (obj)).setTextColor(accentColor);
        }
        obj = (TextView) findViewById(R.id.time_current);
        if (obj != null)
        {
            ((TextView) (obj)).setTextColor(accentColor);
        }
        obj = (ImageView) findViewById(R.id.stop);
        if(obj != null) {
            ((ImageView) obj).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    @Override
    protected String getActivityTypeName()
    {
        return "Radio";
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);
    }
	
    @Override
    protected boolean shouldShowAds()
    {
        // Ads for this screen are decided by the shared AdHelper using the key "none".
        return adController.isEnabled(this, "none");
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
	 * Setting a ringtone requires external storage to be in the mounted state.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

    /**
     * Named preferences file holding the shuffle and repeat modes, kept apart from the
     * per-activity preferences used for the list position.
     */
    private SharedPreferences preferences() {
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
	 * when neither exists.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode result = null;
		if (result == null) {
			if (playlist != null)
				result = playlist.shuffleMode;
			else if (audioService != null)
				result = audioService.getShuffleMode();
			else
				result = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return result;
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, persists it with a
	 * synchronous commit, and shows the message only when it is non-empty.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (playlist != null)
			playlist.shuffleMode = mode;
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = mode;
		SharedPreferences prefs = preferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Repeat goes to the service through its setter and to the local playlist field, and is
	 * persisted under "REPEAT_MODE".
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences prefs = preferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
    /**
     * Reports telephony when the TelephonyManager is unavailable or its phone type is anything
     * other than PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
		boolean result = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			result = true;
		return result;
	}

    /**
     * Before Android M no runtime grant is needed to write system settings, so the result is true.
     */
    private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			result = Settings.System.canWrite(this);
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 is the write-settings screen opened by requestWriteSettings; if the
		// grant was given, the stored request continues to the storage permission step, otherwise
		// it is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingTrackIndex != -1)
					requestStoragePermission(pendingRequestType, pendingTrackIndex);
			}
			else {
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

	/**
	 * Sets up the controls and list, restores the saved dialog and title state, reads auto-play
	 * from a fresh intent, and then either builds the playlist directly, starts a load, or waits
	 * for the PlaylistManager if it is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);

		// Inflate the playback options stub into the control bar for this activity
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// If inflating the control layout gives no view, the stub is hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null)
				stub.setVisibility(View.GONE);
		}
		
		// Buttons are looked up only if not already held, and the activity listens to all three.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
	
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
		
		// Later code calls recyclerView.getAdapter() without a null check, so audio_main must
		// contain this view.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		// Use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);
		
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The label index is chosen only once per instance.
		if (currentIndex == -1)
			currentIndex = TrackLabels.getDefaultIndex(this);

		boolean preloadTrackInfo = false;
		boolean showTrackInfo = false;
		// Restoring state: a pending info fetch or a visible info dialog marks the track info for
		// preloading, which later shortens the playlist load age to zero.
		if (savedInstanceState != null) {
			showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showTrackInfo;
			preloadTrackInfo = showTrackInfo;
			// The key must stay identical to the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				preloadTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			// The restored status text is shown at once so the title matches what was on screen
			// before recreation.
			if (statusText != null)
				setTrackTitle(statusText);
			
            progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
        Intent intent = getIntent();
		// Auto-play is read only on a fresh start, so recreating the activity does not restart
		// playback.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
        autoPlayPending = false;

        // Only when the PlaylistManager is idle does the activity decide how to get its playlist.
        if (!Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this,
				R.array.Shoutcastradio_1614007330_34e88e3e7a_track_types, R.array.Shoutcastradio_1614007330_34e88e3e7a_track_files);
	        // A non-expandable playlist is built straight from the resource arrays, with repeat
	        // off and the current shuffle mode.
	        if (!playlistExpandable) {
	            Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
	            builder.assetFolder = "Shoutcastradio_1614007330_34e88e3e7a/radio_playlist_78";
	            builder = builder.loadFromResources(this,
			        R.array.Shoutcastradio_1614007330_34e88e3e7a_track_files, R.array.Shoutcastradio_1614007330_34e88e3e7a_track_titles,
					R.array.Shoutcastradio_1614007330_34e88e3e7a_track_descriptions, R.array.Shoutcastradio_1614007330_34e88e3e7a_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = currentShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
	            builder.ownerClassName = this.getClass().getName();
	            this.playlist = builder.build();
	            refreshList();
	        }
			else {
		        needRefreshAction = true;
				// The load age limit is 0 when track info is showing or pending, and otherwise one
				// day: 24*60*60*1000 = 86,400,000 ms.
				long maxAge = ((showingTrackInfo || preloadTrackInfo) ?
						0L : 24 * 60 * 60 * 1000L);
				loadPlaylist(maxAge);
			}
        }
        else {
        	// While the manager is busy, expandability is recomputed only on a fresh start,
        	// because a restored state already carries it; the result arrives later through
        	// PlaylistManagerReceiver.
        	if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this,
		        	R.array.Shoutcastradio_1614007330_34e88e3e7a_track_types, R.array.Shoutcastradio_1614007330_34e88e3e7a_track_files);
		        needRefreshAction = playlistExpandable;
        	}
	        // An expansion already in progress gets its refresh animation back.
	        if (Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.isExpanding(this))
	        	startRefreshAnimation();
        }
        
        // Volume control should always affect media
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		
		// The rotation is recorded only when a default display is available.
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null)
			lastDisplayRotation = defaultDisplay.getRotation();
		
		// -1 makes applyColors take the toolbar theme's foreground colour.
		applyColors(-1);
	}

	private static String eventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Decodes a context-menu choice: the item id is the track index and the group id is the
	 * action. An index of -1, or an unknown group, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			switch (item.getGroupId()) {
			case 1:
				// set ringtone
				if (showRingtoneOption) {
					// Ringtone-type actions first need permission to write system settings; once
					// that is held they move on to the storage permission step.
					if (canWriteSettings())
						requestStoragePermission(1, trackIndex);
					else
						requestWriteSettings(1, trackIndex);
				}
				break;
			case 2:
				// set notification sound
				if (showNotificationOption) {
					if (canWriteSettings())
						requestStoragePermission(2, trackIndex);
					else
						requestWriteSettings(2, trackIndex);
				}
				break;
			case 3:
				// set alarm sound
				if (showAlarmOption) {
					if (canWriteSettings())
						requestStoragePermission(3, trackIndex);
					else
						requestWriteSettings(3, trackIndex);
				}
				break;
			case 4: //share
				// Sharing sends a plain-text ACTION_SEND with describeTrack's text, falling back
				// to the label text when that is empty, or shows an error toast when the track or
				// playlist is missing.
				if (showShareOption) {
					Intent itemIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String text = describeTrack(audioItem);
							if (text.length() == 0)
								text = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
							itemIntent = new Intent(Intent.ACTION_SEND);
							itemIntent.setType("text/plain");
							itemIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if	(itemIntent != null)
						startActivity(itemIntent);
				}
				break;
			case 6: //information
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// The track is stored before dialog 3 is shown, because onPrepareDialog
						// reads pendingTrackItem to choose which info task to start.
						pendingTrackItem = track;
						showDialog(3);
					}
				}
				break;
			// Downloads a track and attaches a PendingIntent that plays it on AudioService,
			// together with a PendingIntent that reloads the saved playlist. Live streams and
			// tracks that cannot be downloaded are skipped.
			case 11:	 // download for caching
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(trackIndex);
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
						// IdGenerator supplies distinct request codes, so PendingIntents that
						// differ only in extras are not merged into one.
						int messageId = IdGenerator.next();
						String title = cacheItem.title;
						Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						if (playlist != null)
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist.id);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
						Intent loadIntent = Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1614007330_34e88e3e7a_playlist.json");
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						PendingIntent playIntent = PendingIntent.getService(this, messageId, intent, 0);
						if (playIntent != null) {
							// A bound cache service gets the download call directly; otherwise
							// AudioCacheService is started with the DOWNLOAD action and the same
							// autoplay intent.
							if (cacheService != null) {
								cacheService.startDownload(cacheItem.uri, false, true, playIntent);
							}
							else {
								// Use the intent instead
				            	Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				            	cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", cacheItem.uri);
				   				cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
				   				cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playIntent);
				   				startService(cacheIntent);
							}
							eventName();
							getString(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Download only, with autoplay false, using the same direct-or-intent fallback.
			case 12:	 // download for caching
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(trackIndex);
					if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(cacheItem.uri);
						}
						else {
							// Use the intent instead
			            	Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            	cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", cacheItem.uri);
			   				cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
			   				startService(cacheIntent);
						}
					}
				}
				break;
			case 13:	// unpin from cache and delete if necessary
				// Cancelling a download needs the bound cache service; nothing happens without it.
				if (playlist != null && cacheService != null) {
					AudioItem cacheItem = playlist.getItem(trackIndex);
					if (cacheItem != null) {
						cacheService.cancelDownload(cacheItem.uri);
					}
				}
				break;
			case 19:	// delete but don't unpin; can redownload
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(trackIndex);
					if (cacheItem != null) {
						// Deletes the cached file while keeping the entry, directly or through a
						// DELETE intent.
						if (cacheService != null) {
							cacheService.deleteFile(cacheItem.uri);
						}
						else {
							// Use the intent instead
			            	Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			            	cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", cacheItem.uri);
			   				startService(cacheIntent);
						}
					}
				}
				break;
			case 14:
			case 15:
				playTrack(trackIndex);
				eventName();
				getString(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);
				break;
			case 16:	// pause
		    	// Pause and stop act only when the service holds this playlist and the chosen
		    	// track is its current index, so they cannot touch another track.
		    	boolean canAct = (audioService != null && playlist != null);
		    	if (canAct) {
		    		canAct = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
		    	}
		    	if (canAct) {
                    audioService.playerType = 3;
					audioService.setAutoPlay(false);
			        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(pauseIntent);
		    	}
				break;
			case 17:	// stop
		    	canAct = (audioService != null && playlist != null);
		    	if (canAct) {
		    		canAct = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
		    	}
		    	if (canAct) {
                    audioService.playerType = 3;
					audioService.setAutoPlay(false);
			        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(stopIntent);
		    	}
				break;
			case 18: // remove cached item
		    	if (audioService != null && playlist != null) {
		    		boolean removed = false;
		    		// If the track is the one playing, playback stops first and its cache progress
		    		// is reset; for other tracks only the progress is reset, and only when the
		    		// cache service is bound.
		    		if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
	                    audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();	// stop before deleting
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
						removed = true;
		    		}
		    		else if (cacheService != null) {
		    			cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
		    			removed = true;
		    		}
		    		// Rows are redrawn only when something was reset.
		    		if (removed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
		    		}
		    	}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		else
			result = super.onContextItemSelected(item);
		return result;
	}

	/**
	 * Dialog 2 is the track-info view, and both its button and its cancel clear showingTrackInfo
	 * so it is not reopened after recreation. Dialog 3 is an indeterminate progress dialog;
	 * cancelling it cancels the running info task and removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
				.a()
				.setView(trackInfoView)
				.a(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				})
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackItem = null;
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

	/**
	 * Shows the share action or removes it. The refresh item is kept only when needRefreshAction
	 * is set, and an animation requested before the menu existed is started now that the item can
	 * be found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		if (needRefreshAction) {
			// Holding the item lets the refresh animation methods expand and collapse its action
			// view.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressAnimating) {
				startRefreshAnimation();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
	}


	/**
	 * Refresh saves the list position first so that refreshList scrolls back to it. Shuffle
	 * choices return false so the superclass also sees them; the repeat choices count as handled
	 * only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.refresh:
				saveListPosition();
				startExpandPlaylist();
				eventName();
				getString(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);
				result = true;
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
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			// This action only reports that there is no current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		case R.id.stop:
	        if (audioService != null) {
		        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        startService(stopIntent);
	        }
	        result = true;
		break;
		case R.id.share:
	        // Share text prefers the service's now-playing title plus a shareable URI, then the
	        // playlist's current item, and finally the label text when both give nothing.
	        String track = "";
	        if (audioService != null && audioService.hasCurrentTrack()) {
	        	String audioTitle = audioService.getNowPlayingText();
	        	if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track)))
	        		track = getString(R.string.listening_to, audioTitle);
	        	AudioItem audioItem = audioService.getCurrentItem();
	        	if (audioItem != null && audioItem.hasShareableUri()) {
		    		if (track.length() > 0)
		    			track += " ";
		    		track += audioItem.uri;
	        	}
	        }
	        else if (playlist != null && playlist.getCurrentIndex() != -1) {
	        	track = describeTrack(playlist.getCurrentItem());
	        }
			if (track.length() == 0) {
	        	track = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
			}
			Intent itemIntent = new Intent(Intent.ACTION_SEND);
			itemIntent.setType("text/plain");
			itemIntent.putExtra(Intent.EXTRA_TEXT, track);
			startActivity(itemIntent);
			result = true;
		break;
		}
		return result || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The list position is saved on every pause so a later refreshList can restore it.
		saveListPosition();
		retaining = false;
	}

    /**
     * For dialog 2, each of artist, album, year, stream and description shows its heading, line
     * and text only when the value is non-empty, and the title falls back to track_has_no_title.
     * For dialog 3, the info fetch matching the track type is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                    titleText.setText(trackInfoTitle == null || trackInfoTitle.length() <= 0 ? getString(R.string.track_has_no_title) : trackInfoTitle);
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable so it runs after
                        // the dialog has laid out the description.
                        final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scroll != null)
                            scroll.post(new Runnable() {

                                @Override
                                public void run()
                                {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            }
);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(id == 3) {
            AudioItem trackInfoItem = pendingTrackItem;
            if(trackInfoItem != null) {
	            // Live streams fetch stream info only when their URI differs from lastBadHtml;
	            // otherwise the dialog opens at once with empty info.
	            if(trackInfoItem.type.isLiveStream()) {
	                if(isNewHtml(trackInfoItem.uri)) {
	                    pendingTrackItem = trackInfoItem;
	                    Shoutcastradio_1614007330_34e88e3e7a_StreamInfoListener listener = new Shoutcastradio_1614007330_34e88e3e7a_StreamInfoListener(this, trackInfoItem);
	                    StreamInfoTask streamTask = new StreamInfoTask(listener);
	                    trackInfoTask = streamTask;
	                    streamTask.execute(new String[] {
	                            trackInfoItem.uri
	                        });
	                } else
	                {
	                    showTrackInfo(trackInfoItem, ShoutcastInfo.empty());
	                }
	                return;
	            }
	            pendingTrackItem = trackInfoItem;
	            Shoutcastradio_1614007330_34e88e3e7a_TrackInfoReceiver listener = new Shoutcastradio_1614007330_34e88e3e7a_TrackInfoReceiver(this, trackInfoItem);
	            // Asset tracks are read through an asset file descriptor and other tracks by a
	            // remote info task; each path returns early once a task is running.
	            if(trackInfoItem.isAsset()) {
	                AssetInfoTask infoTask = new AssetInfoTask(listener);
	                trackInfoTask = infoTask;
	                try
	                {
	                    String fileName = trackInfoItem.uri;
	                    // Asset path: with no playlist it is the fixed folder plus "/" plus the
	                    // URI; with an asset folder "music" it is "music/" plus the URI; an empty
	                    // folder leaves the URI unchanged.
	                    if(playlist == null)
	                        fileName = "Shoutcastradio_1614007330_34e88e3e7a/radio_playlist_78/" + trackInfoItem.uri;
	                    else if(playlist.assetFolder != null && !"".equals(playlist.assetFolder))
	                        fileName = playlist.assetFolder + "/" + trackInfoItem.uri;
	                    AssetFileDescriptor descriptor = getAssets().openFd(fileName);
	                    infoTask.execute(new AssetFileDescriptor[] {
	                        descriptor
	                    });
	                    return;
	                }
	                catch(IOException e)
	                {
	                    e.printStackTrace();
	                    trackInfoTask = null;
	                    pendingTrackItem = null;
	                    if(mainHandler != null)
	                        mainHandler.post(new Shoutcastradio_1614007330_34e88e3e7a_TrackInfoWithoutTags(this, trackInfoItem));
	                    return;
	                }
	            } else
	            {
	                RemoteInfoTask infoTask = new RemoteInfoTask(listener);
	                trackInfoTask = infoTask;
	                infoTask.execute(new String[] {
	                    trackInfoItem.uri
	                });
	                return;
	            }
            }
	        // Reached only when there is no track to look up, and it posts the failure toast.
	        if(mainHandler != null) {
	            mainHandler.post(new Shoutcastradio_1614007330_34e88e3e7a_TrackInfoFailedToast(this));
	        }
        }
    }
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * statusText is updated even if the title view cannot be found, so the text can still be saved
     * and restored.
     */
    private void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null)
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	if (trackTitleView != null)
    		trackTitleView.setText(title);
    }
	
	/**
	 * Handles the control buttons. Play passes this playlist to the service and plays its current
	 * index, or 0 with no playlist. Pause and stop are sent only while the service is bound. Prev
	 * and next go to the service when it holds this playlist and otherwise just move the local
	 * cursor. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
        	if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
			        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        int trackIndex = 0;
			        if (playlist != null)
			        	trackIndex = playlist.getCurrentIndex();
			        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
        			startService(playIntent);
					eventName();
					getString(R.string.Shoutcastradio_1614007330_34e88e3e7a_activity_title);
                }
        		return;
        	}
        	else if (id == R.id.pause) {
                if (audioService != null) {
			        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
        		return;
        	}
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
				return;
            }
        	else if (id == R.id.prev) {
                if (isCurrentTrackPlaying()) {
        			Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        			startService(prevIntent);
                }
                else if (playlist != null) {
	            	playlist.moveToPrevious();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
                }
                else
    	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		return;
        	}
        	else if (id == R.id.next) {
                if (isCurrentTrackPlaying()) {
        			Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        			startService(nextIntent);
                }
                else if (playlist != null) {
	            	playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
                }
                else
    	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		return;
        	}
        	else if (id == R.id.indicator_shuffle) {
        		if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        			this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
        				getString(R.string.audio_shuffle_is_on));
        		}
        		else {
        			this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
        				getString(R.string.audio_shuffle_is_off));
        		}
        		return;
        	}
        	else if (id == R.id.indicator_repeat) {
        		Playlist.RepeatMode currentRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        		switch (currentRepeatMode) {
        		case OFF:
        			this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
        				getString(R.string.repeating_current_song));
        			break;
        		case ONE_TRACK:
        			this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
        				getString(R.string.repeating_all_songs));
        			break;
        		case ALL_TRACKS:
        			this.setRepeatMode(Playlist.RepeatMode.OFF,
        				getString(R.string.repeat_is_off));
        			break;
        		default:
        			break;
        		}
        		return;
        	}
		}
	}

	/**
	 * Request codes 1 to 3 match the ringtone types used by requestStoragePermission; a grant sets
	 * the pending track, and the pending request is cleared whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		pendingRequestType = - 1;
		pendingTrackIndex = -1;
	}

	/**
	 * On return to an expandable playlist, a status of EXPANDED starts a fresh expansion and SAVED
	 * reloads the file if it is under a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startExpandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);	// load it if it's less than a day old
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
		// Marks that a configuration change is keeping this instance's non-configuration state;
		// onPause clears it.
		this.retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Writes the keys that onCreate reads back; the dialog's scroll offset is captured only while
	 * the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if(pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to AudioService once with player type 3, registers the three receivers if they are not
	 * already registered, and refreshes the controls.
	 */
	@Override
	public void onStart() {
		super.onStart();
        podcastMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
    		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, Shoutcastradio_1614007330_34e88e3e7a.this, AudioService.class);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
	    		broadcastManager.registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
	        if (playlistReceiver != null)
	    		broadcastManager.registerReceiver(playlistReceiver, filter);
		}

		updateControls();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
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
		
		// Stops the progress loop posted on the time view.
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressRunnable);
		}
		
		// Dropping these forces fresh view lookups; updateControls also uses a null title view as
		// its cue to set the title again.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Records the request, then either sets the ringtone at once when storage permission is
	 * granted or asks for it. A rationale dialog is shown first when Android recommends one, and
	 * the result returns to onRequestPermissionsResult with the request type as its code.
	 */
	private void requestStoragePermission(int requestCode, int trackIndex) {
		pendingRequestType = requestCode;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(Shoutcastradio_1614007330_34e88e3e7a.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(Shoutcastradio_1614007330_34e88e3e7a.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showMessageDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								switch (i) {
									case DialogInterface.BUTTON_POSITIVE:
										// Request the permission
										ActivityCompat.requestPermissions(Shoutcastradio_1614007330_34e88e3e7a.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingRequestType = -1;
										pendingTrackIndex = -1;
										break;
									default:
										pendingRequestType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingRequestType = -1;
								pendingTrackIndex = -1;
							}
						}
				);
			}
			else
				ActivityCompat.requestPermissions(Shoutcastradio_1614007330_34e88e3e7a.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
		}
		else {
			switch (requestCode) {
				case 1:
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Records the request and asks the user to open the system write-settings screen for this
	 * package; the result comes back to onActivityResult with code 50.
	 */
	private void requestWriteSettings(int requestCode, int trackIndex) {
		pendingRequestType = requestCode;
		pendingTrackIndex = trackIndex;
		// request permission to write system settings
		showMessageDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
							case DialogInterface.BUTTON_POSITIVE:
								// Request the permission
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
								startActivityForResult(intent, 50);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				}
		);
	}

    /**
     * Clears the fetch state at once, then on the handler's thread removes the progress dialog,
     * fills the info fields and shows dialog 2. Artist, album and year are always blank on this
     * path.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if(mainHandler != null)
            mainHandler.post(new Runnable() {

                @Override
                public void run()
                {
                    removeDialog(3);
                    ShoutcastInfo streamInfo = info;
                    // The empty info is recognised by identity with ShoutcastInfo.empty(); in that
                    // case the title is the item's title alone.
                    if(streamInfo == null || streamInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else
                    {
                        String newline = System.getProperty("line.separator");
                        String title = item.title;
                        // A non-empty song title is placed two line breaks below the item title; a
                        // non-zero stream status selects the online text, and the listener counts
                        // and bitrate follow on separate lines.
                        trackInfoTitle = streamInfo.getSongTitle().length() <= 0 ? title : title + newline + newline + streamInfo.getSongTitle();
                        trackInfoShoutcast = getString(streamInfo.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + getString(R.string.metadata_current_listeners, new Object[] {
                            Integer.valueOf(streamInfo.currentListeners), Integer.valueOf(streamInfo.uniqueListeners)
                        }) + newline + getString(R.string.metadata_peak_listeners, new Object[] {
                            Integer.valueOf(streamInfo.peakListeners)
                        }) + newline + getString(R.string.metadata_max_listeners, new Object[] {
                            Integer.valueOf(streamInfo.maxListeners)
                        }) + newline + getString(R.string.metadata_bitrate, new Object[] {
                            Integer.valueOf(streamInfo.bitrate)
                        });
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            }
);
	}

    /**
     * True for any non-null string that differs from lastBadHtml; while lastBadHtml is null every
     * non-null URI counts as new.
     */
    private boolean isNewHtml(String html)
    {
    	return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * A file counts only when the cache service is bound, the name is non-empty and the resolved
     * path exists.
     */
    private boolean cachedFileExists(String filePath) {
    	return cacheService != null && filePath != null && filePath.length() > 0
    			&& new File(cacheService.getFilePath(filePath)).exists();
    }

    /**
     * The same click listener receives both buttons, so it must switch on BUTTON_POSITIVE and
     * BUTTON_NEGATIVE itself.
     */
    private void showMessageDialog(String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
		.setMessage(message)
		.a(clickListener)
		.b(clickListener)
        .setOnCancelListener(cancelListener)
		.create()
		.show();
    }
    
    private void showToast(String text) {
    	// Empty and null messages are ignored.
    	if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
    	}
	}
	
    private void setTimeText(String timeText) {
    	if (timeCurrentView == null)
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	if (timeCurrentView != null)
    		timeCurrentView.setText(timeText);
    }

	/**
	 * Moves the playlist's cursor to the index and takes the item from the adapter; playback
	 * starts only if that item exists and the service is bound. The title view is released so the
	 * next update looks it up again, and the same play intent is used to bind when not yet bound.
	 */
	private void playTrack(int index) {
		AudioItem item = null;
		if (playlist != null)
			playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null)
            item = (AudioItem) adapter.getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
			audioService.setAutoPlay(false);
			// Simply start the media player at the desired track
	        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
	    		bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				// Update the title view
				updateControls();
			}
		}
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * scroll position and runs any pending auto-play.
	 */
	private void refreshList() {
		if (recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_shoutcastradio_1614007330_34e88e3e7a);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		
		restoreListPosition();
		
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist copyPlaylist = audioService.getPlaylist();
				boolean startPlaying = playlist.isSameAs(copyPlaylist);
				// Auto-play starts only when the service is stopped, or paused on a different
				// playlist; a paused track from this playlist is left paused.
				if (audioService.isStopped() || (audioService.isPaused() && !startPlaying))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else {
				if (autoPlayPending) {
					Playlist copyPlaylist = audioService.getPlaylist();
					boolean startPlaying = playlist.isSameAs(copyPlaylist);
					if (audioService.isStopped() || (audioService.isPaused() && !startPlaying))
						playTrack(0);
					autoPlayPending = false;
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track. If the service
	 * holds a different playlist, it returns without changes so that playlist keeps playing.
	 * Callers assign the playlist field first, so the equality test compares against the new list.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.ensureInitialized();
				if (!audioPlaylist.isEqualTo(playlist)) {
					if (!audioPlaylist.isSameAs(newPlaylist))
						return;
		        	int audioIndex = audioPlaylist.getCurrentIndex();
		        	// The service's index is trusted only when its item matches the service's
		        	// current item; otherwise the current item is searched for in the new list,
		        	// first as an item and then by URI.
		        	if (audioIndex == -1 || !AudioItem.areSame(audioPlaylist.getItem(audioIndex), audioService.getCurrentItem())) {
		        		AudioItem audioItem = audioService.getCurrentItem();
		        		if (audioItem != null) {
		        			audioIndex = newPlaylist.indexOf(audioItem);
		        			if (audioIndex == -1)
		        				audioIndex = newPlaylist.indexOfUri(audioItem.uri);
		        		}
		        		else
		        			audioIndex = -1;
		        	}
		        	// An index that is still -1 or out of range leaves the new list's cursor
		        	// unchanged.
		        	if (newPlaylist.isValidIndex(audioIndex))
				        newPlaylist.setCurrentIndex(audioIndex);
				}
				// The service's playback state is copied whenever the service already had a
				// playlist.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
		}
	}

	private void restoreListPosition() {
		// Position is stored in this activity's own preferences and defaults to the top of the
		// list.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
	        int listIndex = prefs.getInt("listIndex", 0);
	        if (layoutManager != null)
	        	layoutManager.scrollToPosition(listIndex);
        }
	}

	private void saveListPosition() {
        if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, so the top is saved instead.
			if (listIndex == -1)
				listIndex = 0;
	
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if (prefs != null) {
	            SharedPreferences.Editor editor = prefs.edit();
	            if (editor != null) {
	            	editor.putInt("listIndex", listIndex);
			        if (playlist != null) {
				        // The playback state and current index are stored next to the list
				        // position.
				        editor.putString("playerState", playlist.playbackState.name());
				        editor.putInt("currentTrack", playlist.getCurrentIndex());
				    }
		            editor.commit();
	            }
	        }
        }
	}
	
    /**
     * Asks the PlaylistManager to load the saved JSON playlist, passing the maximum age in
     * milliseconds; its answer arrives as a LOADED or NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
    	Intent loadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.action.LOAD", null,
    			this, Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.class);
    	loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007330_34e88e3e7a_playlist.json");
    	loadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(loadIntent);
    }
    
    private void savePlaylist() {
		Intent saveIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.action.SAVE", null,
				this, Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.class);
		saveIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007330_34e88e3e7a_playlist.json");
    	// Save currentPlaylist for intent pickup
		Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
    }
    
    /**
     * Publishes a playlist shell holding the folder, source, modes and owner, then asks the
     * manager to expand it from the resource arrays and save the result; the refresh animation
     * runs until the EXPANDED or error broadcast stops it.
     */
    private void startExpandPlaylist() {
		Intent expandIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager.action.EXPAND", null,
						getApplicationContext(), Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614007330_34e88e3e7a/radio_playlist_78";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
		// Save for intent pickup
        Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.setCurrentPlaylist(builder.build());
        
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614007330_34e88e3e7a_track_files);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614007330_34e88e3e7a_track_titles);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614007330_34e88e3e7a_track_descriptions);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614007330_34e88e3e7a_track_types);
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007330_34e88e3e7a_playlist.json");
        expandIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }
    
    /**
     * True whenever the service holds a playlist that isSameAs this one, whether playing, paused
     * or stopped.
     */
    private boolean isCurrentTrackPlaying() {
    	return (audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist())));
    }
    
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream, and the device has telephony for the ringtone type; each failure
	 * shows its own toast, and success starts SetRingtoneService.
	 */
	private void setRingtone(final int trackIndex, final int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(
					Shoutcastradio_1614007330_34e88e3e7a.this,
				getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
		else if (playlist != null) {
			AudioItem audioItem = null;
			if (playlist.isValidIndex(trackIndex))
				audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				if (!audioItem.type.isLiveStream()) {
					if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent ringtoneIntent = new Intent(Shoutcastradio_1614007330_34e88e3e7a.this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
						ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
					else {
						Toast.makeText(
								Shoutcastradio_1614007330_34e88e3e7a.this,
							R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				}
				else {
						Toast.makeText(
								Shoutcastradio_1614007330_34e88e3e7a.this,
							getString(R.string.unable_to_set_live_stream, typeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
				}
			}
			else {
					Toast.makeText(
							Shoutcastradio_1614007330_34e88e3e7a.this,
						R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					Shoutcastradio_1614007330_34e88e3e7a.this,
		        R.string.error_no_playlist,
		        Toast.LENGTH_LONG).show();
            
		}
    }
	
	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String typeName(int ringtoneType) {
		String title = null;
		int titleId = 0;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			titleId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			titleId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_RINGTONE:
			titleId = R.string.ringtone;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		title = getString(titleId);
		return title;
	}

	/**
	 * Acts only when the service holds this playlist. It shows the time, restarts the one-second
	 * progress loop while playing, and sets the play/pause buttons; the title is refreshed only
	 * after its view reference was cleared.
	 */
	private void updateControls() {
        if (audioService != null && isCurrentTrackPlaying()) {
	        // Set the title
            if (audioService.hasCurrentTrack()) {
            	if (trackTitleView == null)
                	setTrackTitle(audioService.getNowPlayingText());

            	// Poll the player every second when playing to get current time info
				int pos = audioService.getCurrentPosition();
            	if (pos != -1) {
            		String s = TimeFormatter.format(pos);
	            	setTimeText(s);
            	}
            	else
                	setTimeText("0:00");
            	
            	if (audioService.isPlaying() && timeCurrentView != null) {
                    // Removing before posting keeps at most one pending progress runnable on the
                    // time view.
                    timeCurrentView.removeCallbacks(progressRunnable);
                    timeCurrentView.postDelayed(progressRunnable, 1000);
            	}
            }
            else {
				setTimeText("0:00");
            }
            
            // Set the play/pause state
            updatePlayPause(audioService.isPlaying());
        }
	}

    /**
     * With no menu item yet, the flag stays true so onCreateOptionsMenu can start the animation
     * later; once the action view is expanded the flag is cleared.
     */
    private void startRefreshAnimation() {
		progressAnimating = true;
        if (refreshMenuItem != null) {
        	android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        	progressAnimating = false;
        }
    }
    
    private void stopRefreshAnimation() {
    	if (refreshMenuItem != null)
    		android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		progressAnimating = false;
    }

}
