/*
 * Runs a radio screen that lists the playlist's tracks in a RecyclerView with play, pause and stop
 * buttons, and leaves playback to a bound AudioService whose local broadcasts drive the controls,
 * title, time text and seek bar. The playlist is either built at once from resource arrays or,
 * when it is expandable, loaded, expanded and saved by the PlaylistManager service, which answers
 * with broadcasts that PlaylistManagerReceiver merges into the shared playlist field and hands
 * back to the service. Most UI updates are gated by isPlaylistActive, so they only apply while the
 * service is playing this activity's playlist. The track context menu leads to ringtone,
 * notification and alarm saving through a chain of write-settings and storage permission prompts,
 * and also to sharing, cache actions and a track info dialog filled by background tasks. onStart
 * binds the service and registers the receivers, and onStop saves the playlist, cancels work,
 * unbinds, unregisters and drops the cached views.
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
import android.support.v7.app.AlertDialog;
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
 * Acts as the click listener for the control buttons and as both the track click and the track
 * context-menu listener of PlaylistAdapter; refreshPlaylistView passes this instance to the
 * adapter in all three roles.
 */
public class Shoutcastradio_1614009335_5bc1b39412 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------
	private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.AudioActivity";
	/**
	 * The shuffle and repeat keys are written by setShuffleMode and setRepeatMode into the named
	 * preferences file returned by getPrefs.
	 */
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	/**
	 * The list index, player state and current track keys go to the activity's own getPreferences
	 * file instead; saveScrollPosition writes all three, and restoreScrollPosition reads back the
	 * list index.
	 */
	private static final String LIST_INDEX_PREF = "listIndex";
	private static final String PLAYER_STATE_PREF = "playerState";
	private static final String CURRENT_TRACK_PREF = "currentTrack";

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. GET_TRACK_INFO_ID is the
	 * indeterminate wait dialog whose preparation starts the fetch, and TRACK_INFO_ID shows what
	 * the fetch produced.
	 */
	private static final int TRACK_INFO_ID = 2;
	private static final int GET_TRACK_INFO_ID = 3;

	/**
	 * Request code for the system write-settings screen opened by requestWriteSettingsPermission;
	 * onActivityResult matches it and re-checks the permission.
	 */
	private static final int MANAGE_WRITE_SETTINGS_PERMISSION = 50;
	/**
	 * These three values serve both as request types and as permission request codes: context menu
	 * groups 1, 2 and 3 pass the same numbers to handleSaveRequest, which hands them to
	 * requestPermissions, and onRequestPermissionsResult maps them back to RingtoneManager sound
	 * types.
	 */
	private static final int STORAGE_PERMISSION_REQUEST_RINGTONE = 1;
	private static final int STORAGE_PERMISSION_REQUEST_NOTIFICATION = 2;
	private static final int STORAGE_PERMISSION_REQUEST_ALARM = 3;

	/**
	 * The file name used for every load, expand and save request to the PlaylistManager, and for
	 * the pending load intent attached to copy-to-cache autoplay.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1614009335_5bc1b39412_playlist.json";

	// ----------------------------------------------------------------------
	// Member variables
	// ----------------------------------------------------------------------
	private boolean autoPlayPending;
	/**
	 * Obtained in onCreate; onStart registers all three receivers against it and onStop
	 * unregisters them, so it has to exist before the first onStart.
	 */
	private LocalBroadcastManager broadcastManager;
	private boolean retaining;
	protected LinearLayoutManager layoutManager;

	private AudioService audioService;
	protected RecyclerView recyclerView;
	private Playlist playlist;
	/**
	 * Starts at -1 and is replaced in onCreate by TrackLabels.getDefaultIndex; it is only used to
	 * pick a fallback label for share text.
	 */
	int currentIndex = -1;

	/**
	 * A value of -1 means no save request is waiting. The pair carries the chosen sound action and
	 * track across the rationale dialog, the settings screen and the permission callback, and each
	 * of those paths resets both to -1 when it finishes or is refused.
	 */
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * needRefreshAction decides whether the refresh item stays in the options menu;
	 * progressAnimating records a refresh animation that was asked for before the menu item
	 * existed, so onCreateOptionsMenu can start it later.
	 */
	private boolean needRefreshAction;
	private boolean progressAnimating;
	private MenuItem refreshMenuItem;
	/**
	 * Replaced in onStart with the value from PodcastPreferences.getPlayerType.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private int accentColor = -536870913;
	private int toolbarColor = -536870913;
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;
	private boolean showShareMenu = true;
	private static boolean firstLaunch = true;
	private int controlsColor;
	private String statusText;
	/**
	 * Track index taken from the launch intent's AutoPlayTrack extra, with -1 for none. It is
	 * consumed once, by whichever of onServiceConnected and refreshPlaylistView first has both a
	 * playlist and a service, and then reset to -1.
	 */
	private int autoPlayTrack = -1;
	private boolean playlistExpandable;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private SeekBar seekBar;
	private TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Blinks the time text while playback is paused; the state handlers stop it and force the view
	 * visible again for any other state.
	 */
	private BlinkTimer titleBlinker;
	private boolean titleBlinkVisible = false;

	/**
	 * Static, so every instance of this activity shares one AdHelper.
	 */
	private static AndromoActivity.AdHelper adController = new AndromoActivity.AdHelper();
	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper;
	 * the track info results are moved onto the UI through it.
	 */
	private final Handler mainHandler = new Handler();
	private int rotation = -1;

	// track info dialog state
	private View trackInfoView;
	/**
	 * State of the track info dialog. It is saved in onSaveInstanceState and restored in onCreate,
	 * so the dialog can be filled again after the activity is recreated.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose information is being fetched. It is non-null while the wait dialog is active,
	 * is saved as a parcelable, and is cleared once results are shown or the wait is cancelled.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The fetch task that is running; the wait dialog's cancel listener and onDestroy cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewBadHtml against a stream URI to decide whether a live stream's metadata is
	 * fetched again; it is saved and restored with the instance state.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;

	// ----------------------------------------------------------------------
	// references to our services
	// ----------------------------------------------------------------------
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * When this is null, the cache actions in the context menu fall back to starting
	 * AudioCacheService with explicit intents.
	 */
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private PlaylistLoader boundHelper;

	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
	public Shoutcastradio_1614009335_5bc1b39412()
	{
		// Each tick applies the current titleBlinkVisible value and then flips it, so consecutive
		// ticks alternate: starting from false, the first tick hides the time text and the second
		// shows it again.
		titleBlinker = new BlinkTimer(new Runnable() {
			@Override
			public void run() {
				if (timeCurrentView != null)
				{
					if (titleBlinkVisible)
					{
						timeCurrentView.setVisibility(View.VISIBLE);
					}
					else
					{
						timeCurrentView.setVisibility(View.INVISIBLE);
					}
					titleBlinkVisible = !titleBlinkVisible;
				}
			}
		});
	}

	// ----------------------------------------------------------------------
	// Inner Classes
	// ----------------------------------------------------------------------
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Track states in these broadcasts describe the service's own playlist, so they are
			// ignored while the service is playing a different one.
			if (!isPlaylistActive())
			{
				// the track states are only valid if this is the current playlist
				return;
			}

			RecyclerView.Adapter adapter;
			// The STATE extra must hold the exact name of a PlaybackState constant, because
			// Enum.valueOf throws for a null or unknown name.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(stateName))
				{
					// Preparing shows the now-playing text, switches to the pause button, ends any
					// blinking, and resets the seek bar and time text to zero for the new track.
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayControls(true);
						if ((titleBlinker != null) && (timeCurrentView != null))
						{
							titleBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					// onStop sets seekBar to null, so it is looked up again here before it is
					// reset.
					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						updatePlayControls(false);
						if ((titleBlinker != null) && (timeCurrentView != null))
						{
							titleBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						// Blanks the title after a stop unless it already reads as the no-track
						// text, so a stopped player does not keep showing the last track name.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
					case Playing:
						// refreshPlaybackUi also restarts the one-second position poll while
						// playing.
						refreshPlaybackUi();
						updatePlayControls(true);
						if ((titleBlinker != null) && (timeCurrentView != null))
						{
							titleBlinker.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Pausing shows the play button and starts the time text blinking; the
						// blinker keeps running until another state or onStop stops it.
						updatePlayControls(false);
						if (titleBlinker != null)
							titleBlinker.start();
						break;
					default:
						break;
				}
				// After every state change the adapter is redrawn so each row can show its new
				// play state; recyclerView is set in onCreate, before onStart registers this
				// receiver.
				adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// The raw position is set as progress without any scaling, so the seek bar's
					// maximum has to be in the same unit as the SEEK_POSITION extra.
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					int progressPercentage = position;
					seekBar.setProgress(progressPercentage);
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					// Without a seek bar only the time text follows the position.
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// A null or empty title becomes the no-track text. A non-empty title is replaced
				// by "" while the service is stopped and the screen does not already show
				// no-track, which keeps the title blank after a stop.
				String title = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				if ((title == null) || (title.length() == 0))
				{
					title = getString(R.string.no_track);
				}
				else if (audioService != null)
				{
					if ((audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) && (statusText != null) && !statusText.equals(getString(R.string.no_track)))
					{
						title = "";
					}
				}
				setTrackTitle(title);
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				// The service's error message replaces the track title; a missing message leaves
				// the title as it was.
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setTrackTitle(errorMessage);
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

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Both the loaded and the expanded branches adopt the manager's playlist, force repeat
			// off, keep the current shuffle mode and then reconcile it with the service through
			// syncServicePlaylist.
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				boolean wasInUse = false;
				// Computed before the playlist field is replaced. It is true when the service has
				// no playlist or is holding the same one, and in that case the new instance is
				// handed to the service below.
				if ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist)))
					wasInUse = true;

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// getShuffleMode reads the old playlist, or the service, before the field is
				// overwritten, so the user's shuffle choice survives the reload.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager exposes the result through a static current playlist; a null result
				// leaves the list and the service as they were.
				Playlist newPlaylist = Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					// Writes the freshly loaded playlist back through the manager so the saved
					// file reflects it.
					savePlaylist();

					if (wasInUse)
					{
						audioService.setPlaylist(playlist);
						// 3 is the player type this activity uses in every PLAYER_TYPE extra and
						// service assignment.
						audioService.playerType = 3;
					}

					refreshPlaybackUi();

					// A reload while paused restarts the blinking time text, which the UI refresh
					// does not start by itself.
					if ((audioService != null) && isPlaylistActive())
					{
						if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
						{
							if (titleBlinker != null)
								titleBlinker.start();
						}
					}
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// When no saved playlist could be loaded, the playlist is rebuilt from the
				// resource arrays; that result comes back as PLAYLIST_EXPANDED.
				expandPlaylist();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same as the loaded branch except that it does not save, because expandPlaylist
				// asks the manager to save after expanding, and it stops the refresh spinner even
				// when no playlist came back.
				boolean wasInUse = false;
				if ((audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist)))
					wasInUse = true;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					if (wasInUse)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshAnimation();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// nothing to do
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// This local variable shadows the statusText field. The extra must hold a valid
				// PlaylistStatus name, and only ERROR_EXPANDING has an effect here: it stops the
				// refresh spinner.
				String statusText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusText != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status)
					{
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

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Registered in onStart so the service's ringtone results are received; neither result
			// changes the screen.
			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// nothing to do
			}
			else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
			{
				// nothing to do
			}
		}
	}

	/**
	 * Reconciles the cache service's records with the playlist and the current playback, returning
	 * whether any record changed so onPostExecute can redraw. owner must be assigned before
	 * execute, and owner's fields are read from the background thread.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1614009335_5bc1b39412 owner;

		@Override
		protected final void onCancelled()
		{
			// nothing to do
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean modified = false;
			// Needs both a playlist and a bound cache service; otherwise it reports no change.
			if ((owner.playlist != null) && (owner.cacheService != null))
			{
				// When caching is disabled cacheHit stays false, so every entry marked downloaded
				// is unmarked below.
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean backgroundFetch = CacheSettings.isAutoDownloadEnabled();

				if (owner.audioService != null)
				{
					// When the service is playing another playlist, currentTrack is the empty
					// item, so no entry in this list counts as the current track.
					boolean isCurrentPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
					AudioItem currentTrack;
					if (isCurrentPlaylist)
					{
						currentTrack = owner.audioService.getCurrentItem();
					}
					else
					{
						currentTrack = AudioItem.empty();
					}
					int numTracks = owner.playlist.size();
					for (int i = 0; i < numTracks; i++)
					{
						if (isCancelled())
							break;
						AudioItem audioItem = owner.playlist.getItem(i);
						if (audioItem != null)
						{
							String audioFile = audioItem.uri;
							boolean isCurrentTrack = (audioItem.isSameAs(currentTrack));
							if (owner.cacheService.contains(audioFile))
							{
								CacheItem cacheItem = owner.cacheService.getItem(audioFile);
								// An entry marked downloaded whose file is missing is unmarked.
								// For example, a cache file deleted outside the app turns the row
								// back into not-downloaded.
								if (cacheItem.downloaded)
								{
									boolean cacheHit = false;
									if (cacheEnabled && (owner.cacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
									{
										cacheHit = (new File(owner.cacheService.getFilePath(cacheItem.fileName)).exists());
									}
									if (!cacheHit)
									{
										owner.cacheService.setDownloaded(audioFile, false);
										modified = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean cacheHit = false;
									if (cacheEnabled && (owner.cacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
									{
										cacheHit = (new File(owner.cacheService.getFilePath(cacheItem.fileName)).exists());
									}
									if (cacheHit)
									{
										boolean pinFile = true;
										owner.cacheService.setDownloaded(audioFile, pinFile);
									}
									else
									{
										owner.cacheService.setState(audioFile, CacheItem.CacheState.NONE);
									}
									modified = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// With background fetching on, queued entries for downloadable
								// tracks that are not live streams start downloading.
								if (backgroundFetch && (cacheState == CacheItem.CacheState.QUEUED))
								{
									if (audioItem.isDownloadable() && (!audioItem.type.isLiveStream()))
									{
										owner.cacheService.download(audioItem.uri);
									}
								}
								else
								{
									// A PLAYING or STREAMING state left on a track that is no
									// longer current is corrected to STOPPED.
									if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && (!isCurrentPlaylist || !isCurrentTrack))
									{
										owner.cacheService.setState(audioFile, CacheItem.CacheState.STOPPED);
										modified = true;
									}
								}
							}
							// The current track takes its state from the service: STREAMING or
							// PLAYING while playing, PAUSED while paused; in any other service
							// state the entry is left unchanged.
							if (isCurrentPlaylist)
							{
								if (isCurrentTrack)
								{
									CacheItem.CacheState cacheState = null;
									if (owner.audioService.isPlaying())
									{
										if (owner.audioService.isStreaming())
											cacheState = CacheItem.CacheState.STREAMING;
										else
											cacheState = CacheItem.CacheState.PLAYING;
									}
									else if (owner.audioService.isPaused())
									{
										cacheState = CacheItem.CacheState.PAUSED;
									}
									if (cacheState != null)
									{
										owner.cacheService.setState(audioFile, cacheState);
										modified = true;
									}
								}
							}
						}
					}
				}
				else
				{
					// Without an audio service only the file-existence checks run; playback states
					// are not touched.
					int numTracks = owner.playlist.size();
					for (int i = 0; i < numTracks; i++)
					{
						if (isCancelled())
							break;
						AudioItem audioItem = owner.playlist.getItem(i);
						if (audioItem != null)
						{
							String audioFile = audioItem.uri;
							if (owner.cacheService.contains(audioFile))
							{
								CacheItem cacheItem = owner.cacheService.getItem(audioFile);
								if (cacheItem.downloaded)
								{
									boolean cacheHit = false;
									if (cacheEnabled && (owner.cacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
									{
										cacheHit = (new File(owner.cacheService.getFilePath(cacheItem.fileName)).exists());
									}
									if (!cacheHit)
									{
										owner.cacheService.setDownloaded(audioFile, false);
										modified = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean cacheHit = false;
									if (cacheEnabled && (owner.cacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
									{
										cacheHit = (new File(owner.cacheService.getFilePath(cacheItem.fileName)).exists());
									}
									if (cacheHit)
									{
										boolean pinFile = true;
										owner.cacheService.setDownloaded(audioFile, pinFile);
									}
									else
									{
										owner.cacheService.setState(audioFile, CacheItem.CacheState.NONE);
									}
									modified = true;
								}
							}
						}
					}
				}
			}
			else if (owner.playlist != null)
			{
				AudioCacheService service = owner.cacheService;
			}
			return modified;
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// doInBackground always returns a Boolean, so the cast holds; the redraw is skipped
			// after cancellation or when nothing changed.
			boolean modified = (Boolean)result;
			if (!isCancelled() && modified && (owner.recyclerView != null))
			{
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	// ----------------------------------------------------------------------
	// Service Connections
	// ----------------------------------------------------------------------
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override public final void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder carries a reference to the service instance, which is read once here and
			// kept in audioService.
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			serviceBound = true;
			refreshPlaybackUi();

			// Connecting while this playlist is paused restarts the blinking time text.
			if ((audioService != null) && isPlaylistActive())
			{
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
				{
					if (titleBlinker != null)
						titleBlinker.start();
				}
			}
			if ((playlist != null) && (audioService != null))
			{
				Playlist oldPlaylist = audioService.getPlaylist();
				// A service with no playlist or an empty one takes this activity's playlist, with
				// autoplay off.
				if ((oldPlaylist == null) || (oldPlaylist.size() == 0))
				{
					// we need to update the audio service
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else
				{
					// When the service already holds this same playlist, its instance is adopted
					// instead, so the list shows the service's order and current index, and the
					// adapter is rebound to it.
					boolean replacePlaylist = playlist.isSameAs(oldPlaylist);
					if (replacePlaylist)
					{
						// update model to the order of the old playlist
						playlist = oldPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(oldPlaylist);
					}
				}
				// A pending autoplay runs here when the playlist is already loaded: a specific
				// track first, otherwise track 0 if autoPlayPending is set. Without a playlist it
				// waits for refreshPlaylistView.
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

		@Override public final void onServiceDisconnected(ComponentName name)
		{
			// onStop checks this flag before unbinding.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override public final void onServiceConnected(ComponentName name, IBinder service)
		{
			cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;

			// Sets the shared cache file name, then merges and loads this activity's own cache
			// file.
			cacheService.setCurrentName("audio_cache.dat");
			cacheService.mergeAndLoad("Shoutcastradio_1614009335_5bc1b39412_cache.dat");
		}

		@Override public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			boundHelper = null;
		}
	};

	/**
	 * Polls the service once a second while it is playing and reschedules itself on the seek bar
	 * or the time view; once playback is no longer playing it stops. A position of -1 means
	 * unknown and shows as 0:00.
	 */
	private Runnable positionUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1)
					{
						int progressPercentage = currentPosition;
						seekBar.setProgress(progressPercentage);
						setTimeText(TimeFormatter.format(currentPosition));
					}
					else
					{
						int progressPercentage = currentPosition;
						seekBar.setProgress(progressPercentage);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1)
					{
						setTimeText(TimeFormatter.format(currentPosition));
					}
					else
					{
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			}
		}
	};

	// ----------------------------------------------------------------------
	// Interface Implementation
	// ----------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		if (v == null)
			return;
		Intent intent;
		switch (v.getId())
		{
			case R.id.play:
				// Play hands the current playlist to the service and starts it at the playlist's
				// current index, or at 0 without a playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;

					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

					startService(intent);
					getEventPrefix();
					getString(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);
				}
				break;

			case R.id.pause:
				if (audioService != null)
				{
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.stop:
				if (audioService != null)
				{
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			// When the service holds this playlist it performs the move; otherwise only the local
			// cursor moves and the list is redrawn, without starting playback.
			case R.id.prev:
				if (isPlaylistActive())
				{
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.next:
				if (isPlaylistActive())
				{
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.indicator_shuffle:
			{
				// Toggles between SEQUENTIAL and SHUFFLE; both the local and the service's
				// playlists are updated and the choice is stored in preferences.
				Playlist.ShuffleMode currentMode = getShuffleMode();
				if (currentMode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}

			case R.id.indicator_repeat:
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. Without a playlist it starts from
				// OFF, so the first tap selects ONE_TRACK.
				Playlist.RepeatMode currentRepeat = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (currentRepeat)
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
						break;
				}
				break;
			}
		}
	}

	@Override
	public final void onTrackClick(int trackIndex)
	{
		// Negative positions, such as those of rows no longer bound, are ignored.
		if (trackIndex < 0)
			return;
		playTrack(trackIndex);
		getEventPrefix();
		getString(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		// each menu option uses its own group id
		if (playlist == null)
			return;
		// The group id names the action and the item id carries the row position;
		// onContextItemSelected reads both back.
		if (!playlist.isValidIndex(position))
			return;
		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			// Track info is offered only when the row has an item.
			int groupId = 6;
			menu.add(groupId, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone option appears only on devices that isPhone accepts.
		if (showRingtoneOption && isPhone())
		{
			int groupId = 1;
			menu.add(groupId, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (showNotificationOption)
		{
			int groupId = 2;
			menu.add(groupId, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (showAlarmOption)
		{
			int groupId = 3;
			menu.add(groupId, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (showShareOption)
		{
			int groupId = 4;
			menu.add(groupId, position, 0, R.string.audio_context_menu_share);
		}
	}

	// ----------------------------------------------------------------------
	// AndromoActivity implementations
	// ----------------------------------------------------------------------
	@Override
	protected final void applyToolbarColors(int backgroundColor, int iconColor)
	{
		// A background color of -1 leaves the controls' background as it was; the icon color is
		// passed on, and applyThemeColors treats -1 as a request to derive it from the theme.
		if (backgroundColor != -1)
		{
			controlsColor = backgroundColor;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(controlsColor);
		}

		applyThemeColors(iconColor);
	}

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
		return getString(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);
	}

	@Override
	protected final boolean shouldShowAds()
	{
		// Ads depend on the AdHelper check with the "none" key.
		return adController.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	// ----------------------------------------------------------------------
	// Overrides
	// ----------------------------------------------------------------------
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the system write-settings screen, the permission is checked again rather
		// than trusting the result code. If it was granted and a request is waiting, the flow
		// continues into handleSaveRequest, which may still ask for storage permission.
		switch (requestCode)
		{
			case MANAGE_WRITE_SETTINGS_PERMISSION:
				if (canWriteSettings())
				{
					if ((pendingRequestType != -1) && (pendingTrackIndex != -1))
					{
						handleSaveRequest(pendingRequestType, pendingTrackIndex);
					}
				}
				else
				{
					pendingRequestType = -1;
					pendingTrackIndex = -1;
				}
				break;

			default:
				// nothing to do
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the track position set when the menu was built; -1 marks items that this
		// activity did not add.
		int trackIndex = item.getItemId();
		if (trackIndex == -1)
			return super.onContextItemSelected(item);

		Intent intent = null;
		int groupId = item.getGroupId();

		switch(groupId)
		{
			// Groups 1 to 3 need write-settings access first: with it they go straight to
			// handleSaveRequest, and without it the user is first asked to grant it.
			case 1: // ringtone
				if (showRingtoneOption)
				{
					if (canWriteSettings())
					{
						int requestCode = 1;
						handleSaveRequest(requestCode, trackIndex);
					}
					else
					{
						int requestCode = 1;
						requestWriteSettingsPermission(requestCode, trackIndex);
					}
				}
				break;

			case 2: // notification
				if (showNotificationOption)
				{
					if (canWriteSettings())
					{
						int requestCode = 2;
						handleSaveRequest(requestCode, trackIndex);
					}
					else
					{
						int requestCode = 2;
						requestWriteSettingsPermission(requestCode, trackIndex);
					}
				}
				break;

			case 3: // alarm
				if (showAlarmOption)
				{
					if (canWriteSettings())
					{
						int requestCode = 3;
						handleSaveRequest(requestCode, trackIndex);
					}
					else
					{
						int requestCode = 3;
						requestWriteSettingsPermission(requestCode, trackIndex);
					}
				}
				break;

			case 4: // share
				if (showShareOption)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							String prompt = describeTrack(audioItem);
							// When the description is empty, the share text falls back to the
							// label at currentIndex.
							if (prompt.length() == 0)
								prompt = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, prompt);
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
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			// Downloads the track and attaches a PendingIntent that plays it through AudioService
			// afterwards. That intent carries the track index, the playlist id, the manager's
			// action prefix, the title and a pending load intent, so the service can reload this
			// playlist file when it starts playback.
			case 11: // Copy to cache
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						if (audioItem.isDownloadable() && (!audioItem.type.isLiveStream()))
						{
							// Separate request codes keep this PendingIntent and the nested load
							// one from matching each other or earlier ones.
							int requestCode = IdGenerator.next();

							Playlist currentPlaylist = playlist;
							String audioFileName = audioItem.title;

							Intent audioIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
							audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
							audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null)
								audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
							audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.getActionPrefix());
							if ((audioFileName != null) && (audioFileName.isEmpty() == false))
								audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", audioFileName);

							Intent loadIntent = Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
							audioIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

							PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, audioIntent, 0);
							if (autoplayIntent != null)
							{
								// A bound cache service is called directly with pinning; otherwise
								// a DOWNLOAD intent with AUTOPLAY set is sent to the service.
								if (cacheService != null)
								{
									boolean saveBandwidth = false;
									boolean pinFile = true;
									cacheService.startDownload(audioItem.uri, saveBandwidth, pinFile, autoplayIntent);
								}
								else
								{
									Intent cacheIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
									cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
									cacheIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoplayIntent);

									startService(cacheIntent);
								}
								getEventPrefix();
								getString(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;

			// Prefetch downloads without autoplay. The fallback intent is started at the end of
			// this method.
			case 12: // Prefetch
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						if (audioItem.isDownloadable() && (!audioItem.type.isLiveStream()))
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.uri);
							}
							else
							{
								intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							}
						}
					}
				}
				break;

			// Cancelling a prefetch needs a bound cache service; without one nothing happens.
			case 13: // Cancel prefetch
				if (playlist != null)
				{
					if (cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				break;

			case 14: // play from cache
			case 15: // stream
				playTrack(trackIndex);
				getEventPrefix();
				getString(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);
				break;

			// Pause and stop act only when the item is the current track of the service's
			// playlist; the intent they build is started after the switch.
			case 16: // pause (item is current track)
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						}
					}
				}
				break;

			case 17: // stop (item is current track)
				if (audioService != null)
				{
					if (playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						}
					}
				}
				break;

			// Clearing the cache of the playing track stops playback first, then resets its cache
			// progress to 0 and redraws the list.
			case 18: // clear cache
				if ((audioService != null) && (playlist != null))
				{
					boolean dataSetChanged = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						dataSetChanged = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						dataSetChanged = true;
					}
					if (dataSetChanged)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19: // delete from cache
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						if (cacheService != null)
						{
							cacheService.delete(audioItem.uri);
						}
						else
						{
							intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
						}
					}
				}
				break;

			// Stores the item and shows the wait dialog; onPrepareDialog for that dialog starts
			// the fetch.
			case 6: // track info
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						pendingTrackItem = audioItem;
						showDialog(GET_TRACK_INFO_ID);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Cases 12, 16, 17 and 19 only build an intent; it is started here, and any handled group
		// returns true.
		if (intent != null)
		{
			startService(intent);
		}
		return true;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		boolean startTrackInfo;
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);

		// Fills the controls stub with the radio controls layout and hides it if inflation returns
		// nothing.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// Inflated id View.NO_ID keeps the id of the inflated layout's own root.
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null)
				controlsStub.setVisibility(View.GONE);
		}

		// The button fields may already be set, so each is looked up only when null, then wired to
		// onClick.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// The layout must contain the recycler view; it is used without a null check here and in
		// later handlers.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (currentIndex == -1)
			currentIndex = TrackLabels.getDefaultIndex(this);

		// Restores the track info state. A saved pending item means a fetch was in progress, so
		// startTrackInfo is forced true.
		if (savedInstanceState != null)
		{
			startTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = startTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
				startTrackInfo = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			startTrackInfo = false;
		}
		final Intent launchIntent = getIntent();
		// The autoplay extra is read only on a fresh launch, so a recreation such as a rotation
		// does not start the track again.
		if (launchIntent != null && savedInstanceState == null)
		{
			autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
			launchIntent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is idle, an expandable playlist is loaded through it, and anything else
		// is built at once from resources.
		if (!Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009335_5bc1b39412_track_types, R.array.Shoutcastradio_1614009335_5bc1b39412_track_files);
			if (playlistExpandable)
			{
				// The maximum age is 86400000 ms, that is 24 × 60 × 60 × 1000 or one day, or 0
				// while track info is showing or being fetched.
				needRefreshAction = true;

				// a playlist that is in use is reloaded regardless of its age
				loadPlaylist((!showingTrackInfo && !startTrackInfo) ? 86400000L : 0L);
			}
			else
			{
				// The non-expandable playlist is built synchronously from the four resource arrays
				// and shown straight away.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614009335_5bc1b39412/radio_playlist_108";
				builder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009335_5bc1b39412_track_files, R.array.Shoutcastradio_1614009335_5bc1b39412_track_titles,
						R.array.Shoutcastradio_1614009335_5bc1b39412_track_descriptions, R.array.Shoutcastradio_1614009335_5bc1b39412_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshPlaylistView();
			}
		}
		else
		{
			// While the manager is busy, a fresh launch works out whether the playlist is
			// expandable, a recreation keeps the restored flags, and the spinner is shown if an
			// expansion is running.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1614009335_5bc1b39412_track_types,
						R.array.Shoutcastradio_1614009335_5bc1b39412_track_files);
			}
			if (Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		// The volume keys control media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// get the screen rotation as soon as the activity is created
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();

		// -1 makes applyThemeColors derive the accent color from the toolbar theme.
		applyThemeColors(-1);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Share is either forced into the action bar with its icon or removed altogether.
		if (showShareMenu)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is started now that the item can be found.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressAnimating)
				startRefreshAnimation();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case TRACK_INFO_ID:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset; both the button and cancel paths
				// clear showingTrackInfo.
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.a()
						.setView(trackInfoView)
						.a(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case GET_TRACK_INFO_ID:
				ProgressDialog waitDialog = new ProgressDialog(this);
				dialog = waitDialog;
				waitDialog.setMessage(getString(R.string.getting_track_info));
				waitDialog.setIndeterminate(true);
				// Cancelling the wait cancels the fetch task and removes the dialog, so the next
				// showDialog creates it again and prepares a new fetch. Nothing happens when no
				// task exists.
				waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(GET_TRACK_INFO_ID);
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

	@Override public void onDestroy()
	{
		// Cancels any running fetch and clears the pending item before the activity goes away.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				// This item always answers with the no-current-track toast.
				Toast.makeText(Shoutcastradio_1614009335_5bc1b39412.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;

			case R.id.shuffle_mode_on:
				// The shuffle items leave result false, so the superclass also receives them.
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.refresh:
				// Saves the scroll position first so refreshPlaylistView can restore it after the
				// expansion.
				saveScrollPosition();
				expandPlaylist();
				getEventPrefix();
				getString(R.string.Shoutcastradio_1614009335_5bc1b39412_activity_title);
				result = true;
				break;

			case R.id.share:
				String prompt = "";
				// With a current track, the share text is "listening to" plus the now-playing
				// title, followed by the track URI when it can be shared; otherwise it describes
				// the playlist's current item. If both give nothing, it uses the label at
				// currentIndex.
				if ((audioService != null) && audioService.hasCurrentTrack())
				{
					String audioTitle = audioService.getNowPlayingText();
					if ((audioTitle != null) && (audioTitle.length() > 0))
					{
						if (!audioTitle.equals(getString(R.string.no_track)))
						{
							prompt = getString(R.string.listening_to, audioTitle);
						}
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
					{
						if (audioItem.hasShareableUri())
						{
							if (prompt.length() > 0)
								prompt += " ";
							prompt += audioItem.uri;
						}
					}
				}
				else
				{
					if (playlist != null)
					{
						int trackIndex = playlist.getCurrentIndex();
						if (trackIndex != -1)
						{
							AudioItem audioItem = playlist.getCurrentItem();
							prompt = describeTrack(audioItem);
						}
					}
				}
				if (prompt.length() == 0)
					prompt = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, prompt);
				startActivity(intent);
				result = true;
				break;

		}

		if (result)
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override public void onPause()
	{
		super.onPause();
		// Saves the list position and playback state each time the activity leaves the foreground.
		saveScrollPosition();
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_ID)
		{
			// Fills the dialog from the stored fields. Artist, album, year, stream data and
			// description each hide their heading, divider and text when empty.
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					// A missing or empty title shows the no-title text.
					String infoTitle = getString(R.string.track_has_no_title);
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						infoTitle = trackInfoTitle;
					}
					titleText.setText(infoTitle);
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Scrolling is posted so it runs after the restored description has
							// been laid out.
							scrollView.post(new Runnable() {
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == GET_TRACK_INFO_ID)
		{
			// Preparing the wait dialog starts the fetch. A live stream's metadata is fetched only
			// when its URI differs from lastBadHtml, and otherwise empty info is shown at once.
			AudioItem item = pendingTrackItem;
			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					boolean newTrack = isNewBadHtml(item.uri);
					if (newTrack)
					{
						pendingTrackItem = item;
						Shoutcastradio_1614009335_5bc1b39412_StreamInfoListener listener = new Shoutcastradio_1614009335_5bc1b39412_StreamInfoListener(this, item);
						StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.uri });
					}
					else
					{
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				}
				else
				{
					pendingTrackItem = item;
					Shoutcastradio_1614009335_5bc1b39412_TrackInfoReceiver listener = new Shoutcastradio_1614009335_5bc1b39412_TrackInfoReceiver(this, item);
					// Asset tracks are read through a file descriptor from the asset folder and
					// other tracks through their URI; if the asset cannot be opened, the task is
					// dropped and the info is shown without tags.
					if (item.isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;
						try
						{
							String assetName = item.uri;
							// For example, a uri "song.mp3" with the default folder opens
							// "Shoutcastradio_1614009335_5bc1b39412/radio_playlist_108/song.mp3".
							String audioFolder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009335_5bc1b39412/radio_playlist_108";
							if ((audioFolder != null) && (!"".equals(audioFolder)))
							{
								assetName = audioFolder + "/" + assetName;
							}
							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null)
								mainHandler.post(new Shoutcastradio_1614009335_5bc1b39412_TrackInfoWithoutTags(this, item));
						}
					}
					else
					{
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[] { item.uri });
					}
				}
			}
			else
			{
				// Without a pending item only a failure toast is posted.
				if (mainHandler != null)
					mainHandler.post(new Shoutcastradio_1614009335_5bc1b39412_TrackInfoFailedToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Request codes 1 to 3 come from handleSaveRequest. A grant resumes setAsSound for
		// pendingTrackIndex, which is read before the pending pair is cleared at the end.
		switch (requestCode)
		{
			case STORAGE_PERMISSION_REQUEST_RINGTONE:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case STORAGE_PERMISSION_REQUEST_NOTIFICATION:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case STORAGE_PERMISSION_REQUEST_ALARM:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed on restart: an EXPANDED status expands again, a
		// SAVED status reloads the file if it is older than a day, and any other status changes
		// nothing.
		if (playlistExpandable)
		{
			AdLoader.refresh();
			PlaylistStatus mostRecentStatus = Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.readStatus(this);
			if (mostRecentStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (mostRecentStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	@Override public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks a configuration-change retention; onPause sets the flag back to false.
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Writes the same keys that onCreate reads; the dialog's scroll offset is taken from its
		// scroll view at this moment.
		super.onSaveInstanceState(savedInstanceState);
		if (pendingTrackItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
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

	@Override public void onStart()
	{
		super.onStart();
		// The player type is read from preferences on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested prevents a second bind while the first connection is still pending; onStop
		// resets both flags.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent i = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(i, audioConnection, BIND_AUTO_CREATE);
		}

		// onStop unregisters each receiver and sets it to null, so each start registers new ones.
		if (audioReceiver == null)
		{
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

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		// Does nothing until the service has connected; onServiceConnected then repeats it.
		refreshPlaybackUi();
	}

	@Override public void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable)
		{
			if (!Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinds and clears both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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

		// Blinking and polling start again when the service connects on the next start.
		titleBlinker.stop();
		if (timeCurrentView != null)
		{
			timeCurrentView.setVisibility(View.VISIBLE);
			timeCurrentView.removeCallbacks(positionUpdater);
		}

		// The cached title view and seek bar are dropped so they are looked up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override protected void onUserLeaveHint()
	{
	}

	/**
	 * Lets the stream info listener hand its result to the instance's private showTrackInfo.
	 */
	static void showStreamInfo(Shoutcastradio_1614009335_5bc1b39412 activity, AudioItem item, ShoutcastInfo shoutCastInfo)
	{
		activity.showTrackInfo(item, shoutCastInfo);
	}

	private void applyThemeColors(int imageColor)
	{
		// With -1 the accent color is taken from the toolbar theme's foreground; if the theme
		// attribute is missing, accentColor keeps its previous value. The toolbar color is then
		// the theme's secondary color for that accent.
		if (imageColor == -1)
		{
			int themeResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeResourceId != 0)
			{
				imageColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeResourceId));
				accentColor = imageColor;
			}
		}
		else
		{
			accentColor = imageColor;
		}

		toolbarColor = accentColor;
		int themeResourceId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeResourceId != 0)
		{
			toolbarColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeResourceId), accentColor);
		}

		// Tints the play, pause and stop icons and colors the title and time text with the accent
		// color.
		ImageView playButtonView = (ImageView)findViewById(R.id.play);
		if (playButtonView != null)
			playButtonView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		ImageView pauseButtonView = (ImageView)findViewById(R.id.pause);
		if (pauseButtonView != null)
			pauseButtonView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setTextColor(accentColor);

		TextView timePlayed = (TextView)findViewById(R.id.time_current);
		if (timePlayed != null)
			timePlayed.setTextColor(accentColor);

		ImageView stopButtonView = (ImageView)findViewById(R.id.stop);
		if (stopButtonView != null)
			stopButtonView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	}

	private boolean canWriteSettings()
	{
		boolean canWrite = true;
		// Before API 23 (M) there is no runtime write-settings permission, so writing is always
		// allowed there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	private String describeTrack(AudioItem audioItem)
	{
		// For example, title "Song", empty album, artist "Band" and year "1999" give "Song (Band,
		// 1999)", followed by a space and the URI when it can be shared. Without a title only the
		// URI is used. The result is always wrapped in the listening_to string, with "" for a null
		// item.
		String prompt = "";

		if (audioItem != null)
		{
			String audioTitle = audioItem.title;
			if ((audioTitle != null) && (audioTitle.length() > 0))
			{
				String audioAlbum = audioItem.album;
				String audioArtist = audioItem.artist;
				String audioYear = audioItem.year;

				boolean needsDetail = false;
				needsDetail = (((audioAlbum != null) && (audioAlbum.length() > 0)) ||
						((audioArtist != null) && (audioArtist.length() > 0) ||
						((audioYear != null) && (audioYear.length() > 0))));
				prompt = audioTitle;
				if (needsDetail)
				{
					prompt += " (";
					boolean needComma = false;
					if ((audioAlbum != null) && (audioAlbum.length() > 0))
					{
						prompt += audioAlbum;
						needComma = true;
					}
					if ((audioArtist != null) && (audioArtist.length() > 0))
					{
						if (needComma)
							prompt += ", ";
						prompt += audioArtist;
						needComma = true;
					}
					if ((audioYear != null) && (audioYear.length() > 0))
					{
						if (needComma)
							prompt += ", ";
						prompt += audioYear;
					}
					prompt += ")";
				}
				if (audioItem.hasShareableUri())
				{
					if (prompt.length() > 0)
						prompt += " ";
					prompt += audioItem.uri;
				}
			}
			else
			{
				String location = audioItem.uri;
				if ((location != null) && (location.length() > 0))
				{
					prompt = audioItem.uri;
				}
			}
		}
		return getString(R.string.listening_to, prompt);
	}

	private void expandPlaylist()
	{
		// Seeds the manager with an empty playlist carrying this activity's settings, then asks it
		// to expand from the four resource arrays and save afterwards. The result arrives as
		// PLAYLIST_EXPANDED or ERROR, which stop the spinner started here.
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614009335_5bc1b39412/radio_playlist_108";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009335_5bc1b39412_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009335_5bc1b39412_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009335_5bc1b39412_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009335_5bc1b39412_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		// Takes the mode from the local playlist first, then from the service, and falls back to
		// SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private SharedPreferences getPrefs()
	{
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	private String getSoundTypeName(int ringtoneType)
	{
		int nameId;
		// Every call in this class passes one of the three RingtoneManager types; any other value
		// throws.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				nameId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				nameId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				nameId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(nameId);
	}

	private void handleSaveRequest(int requestType, int trackIndex)
	{
		// The request is stored first so the permission callback and dialogs can resume or clear
		// it.
		pendingRequestType = requestType;
		pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			// When the system wants a rationale, a confirm dialog comes first; its positive button
			// asks for permission with the pending type as request code, and every other outcome
			// clears the request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;

							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1614009335_5bc1b39412.this,
										new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestType);
								break;

							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				};
				showConfirmDialog(getString(R.string.file_save_permission_request), onClickListener, onCancelListener);
				return;
			}
			// The request code equals the request type, so onRequestPermissionsResult can tell
			// which sound to set.
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestType);
			return;
		}

		// With storage permission granted, the request is carried out at once and the pending pair
		// cleared.
		switch (requestType)
		{
			case STORAGE_PERMISSION_REQUEST_RINGTONE:
				setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;

			case STORAGE_PERMISSION_REQUEST_NOTIFICATION:
				setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case STORAGE_PERMISSION_REQUEST_ALARM:
				setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;

			default:
				break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	private boolean isNewBadHtml(String trackBadHtml)
	{
		// True only for a non-null URI that differs from lastBadHtml; null returns false.
		return (trackBadHtml != null) && !trackBadHtml.equals(lastBadHtml);
	}

	private static boolean isExternalStorageMounted()
	{
		boolean externalStorageMounted = false;

		String externalStorageState = "";
		externalStorageState = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means mounted with read and write access; a read-only mount counts as not
		// mounted.
		externalStorageMounted = Environment.MEDIA_MOUNTED.equals(externalStorageState);

		return externalStorageMounted;
	}

	private boolean isPhone()
	{
		// a device without a telephony manager is treated as a phone
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Devices whose phone type is PHONE_TYPE_NONE are not treated as phones.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	private boolean isPlaylistActive()
	{
		boolean isActive = false;
		// Compares the local playlist with the service's by isSameAs; false when either is
		// missing.
		if ((audioService != null) && (playlist != null))
			isActive = playlist.isSameAs(audioService.getPlaylist());
		return isActive;
	}

	private void loadPlaylist(long maxAge)
	{
		// The manager decides from the maximum age whether the saved file can be used and answers
		// with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void playTrack(int index)
	{
		if (playlist != null)
		{
			// The index is set before the playlist is handed to the service, so the service
			// receives it already pointing at the chosen track.
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem audioItem = null;
		// The item is looked up through the adapter, so nothing plays before an adapter exists.
		if (adapter != null)
			audioItem = (AudioItem)adapter.getItem(index);
		if ((audioItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);

			startService(intent);
			// Clearing the cached title view makes refreshPlaybackUi write the new track's title.
			trackTitleView = null;
			// If the service is not bound yet, it is bound with the same play intent, and
			// onServiceConnected refreshes the UI.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			// Reuses a single Toast so quick repeated taps replace the text instead of queueing
			// messages.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setAsSound(int index, int soundType)
	{
		// Requires mounted external storage, a playlist and a valid item. Live streams are
		// refused, and a ringtone is refused on devices that are not phones; other sound types are
		// allowed there.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
					audioItem = playlist.getItem(index);

				if (audioItem != null)
				{
					if (audioItem.type.isLiveStream())
					{
						String messageFormat = getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
						Toast.makeText(this, messageFormat, Toast.LENGTH_LONG).show();
					}
					else
					{
						if (isPhone() || (soundType != RingtoneManager.TYPE_RINGTONE))
						{
							// The service receives the item, the asset folder and the sound type;
							// its results arrive at SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);

							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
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
			String messageFormat = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
			Toast.makeText(this, messageFormat, Toast.LENGTH_LONG).show();
		}
	}

	private void refreshPlaybackUi()
	{
		// Update the UI to reflect the current playback state.
		if ((audioService != null) && isPlaylistActive())
		{
			// The title is set only when no title view is cached, and the time text shows 0:00
			// when the position is unknown (-1).
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int currentPosition = audioService.getCurrentPosition();
				String time = "0:00";
				if (currentPosition != -1)
				{
					time = TimeFormatter.format(currentPosition);
				}
				setTimeText(time);
				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
					{
						// Any queued poll is removed before a new one is posted, so only one
						// one-second loop runs.
						timeCurrentView.removeCallbacks(positionUpdater);
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayControls(playing);
		}
	}

	private void refreshPlaylistView()
	{
		if (recyclerView == null)
			return;
		// The first call creates the adapter with this activity as all three listeners; later
		// calls only swap the playlist.
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009335_5bc1b39412));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreScrollPosition();
		if ((playlist != null) && (audioService != null))
		{
			// Autoplay runs only when the service is stopped, or paused on a different playlist.
			// autoPlayTrack is cleared either way; for example, a service paused on this same
			// playlist skips playback but still consumes the request.
			if (autoPlayTrack >= 0)
			{
				boolean replacePlaylist = (playlist.isSameAs(audioService.getPlaylist()) ? false : true);
				if (audioService.isStopped() || ((audioService.isPaused() && replacePlaylist)))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (autoPlayPending)
			{
				boolean replacePlaylist = (playlist.isSameAs(audioService.getPlaylist()) ? false : true);
				if (audioService.isStopped() || ((audioService.isPaused() && replacePlaylist)))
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

	private void requestWriteSettingsPermission(int mediaType, int trackIndex)
	{
		pendingRequestType = mediaType;
		pendingTrackIndex = trackIndex;

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						// Opens the system write-settings page for this package; the result comes
						// back to onActivityResult.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
						startActivityForResult(intent, MANAGE_WRITE_SETTINGS_PERMISSION);
						break;
					}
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
		};
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		};
		showConfirmDialog(getString(R.string.write_settings_permission_request), onClickListener, onCancelListener);
	}

	private void restoreScrollPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			final int listIndex = prefs.getInt(LIST_INDEX_PREF, 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	private void saveScrollPosition()
	{
		if (layoutManager != null)
		{
			// Saves the first fully visible row, or 0 when none is, together with the playlist's
			// playback state and current index; commit writes synchronously.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt(LIST_INDEX_PREF, listIndex);
					if (playlist != null)
					{
						editor.putString(PLAYER_STATE_PREF, playlist.playbackState.name());
						editor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager saves the playlist set here, so it has to be set before the service is
		// started.
		Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String confirmMessage)
	{
		// The mode goes to the service, the local playlist and preferences; a toast appears only
		// with a message, and the options menu passes null.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE_PREF, repeatMode.name());
				editor.commit();
			}
		}
		if ((confirmMessage != null) && (confirmMessage.length() > 0))
		{
			showToast(confirmMessage);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String confirmMessage)
	{
		// Both the local playlist and the service's are updated, since they may be separate
		// instances.
		if (playlist != null)
			playlist.shuffleMode = shuffleMode;
		Playlist oldPlaylist = null;
		if (audioService != null)
		{
			oldPlaylist = audioService.getPlaylist();
		}
		if (oldPlaylist != null)
		{
			oldPlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE_PREF, shuffleMode.name());
				editor.commit();
			}
		}
		if ((confirmMessage != null) && (confirmMessage.length() > 0))
		{
			showToast(confirmMessage);
		}
	}

	private void setTimeText(String message)
	{
		// The view is looked up once and then cached until onStop or playTrack clears it.
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(message);
		}
	}

	private void setTrackTitle(String title)
	{
		// statusText keeps the last title so it can be saved, restored and compared with the
		// no-track text even without a view.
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

	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener is attached to both buttons and tells them apart by the which
		// argument.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.a(clickListener)
				.b(clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private void showTrackInfo(final AudioItem item, final ShoutcastInfo shoutCastInfo)
	{
		// The task and pending item are cleared immediately, and the UI work is posted to the main
		// handler.
		trackInfoTask = null;
		pendingTrackItem = null;

		if (mainHandler != null)
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GET_TRACK_INFO_ID);
					String os;
					if ((shoutCastInfo != null) && (shoutCastInfo != ShoutcastInfo.empty()))
					{
						String newLine = System.getProperty("line.separator");

						// show the current track, if any
						if (shoutCastInfo.getSongTitle().length() > 0)
						{
							// The song title, when present, follows the item title after a blank
							// line.
							trackInfoTitle = item.title + newLine + newLine + shoutCastInfo.getSongTitle();
						}
						else
						{
							trackInfoTitle = item.title;
						}

						// show the background metadata
						int key = shoutCastInfo.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
						os = getString(key) + newLine;

						key = R.string.metadata_current_listeners;
						os += getString(key, shoutCastInfo.currentListeners, shoutCastInfo.uniqueListeners) + newLine;

						key = R.string.metadata_peak_listeners;
						os += getString(key, shoutCastInfo.peakListeners) + newLine;

						key = R.string.metadata_max_listeners;
						os += getString(key, shoutCastInfo.maxListeners) + newLine;

						key = R.string.metadata_bitrate;
						os += getString(key, shoutCastInfo.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
						os = "";
					}
					trackInfoShoutcast = os;
					// Artist, album and year are blanked so their sections are hidden, and only
					// the description comes from the item.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_ID);

					isNewBadHtml(item.uri);
				}
			});
	}

	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Brings a newly loaded playlist into line with what the service is playing, then hands it
		// to the service with player type 3.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				// Playlist.ensureInitialized() runs before the equivalence test, so the comparison below
				// sees a prepared state.
				Playlist.ensureInitialized();
				// When the service's playlist differs in content from the current one, it must
				// still be the same playlist by isSameAs; if not, the method returns without
				// handing it over.
				if (!oldPlaylist.isEqualTo(playlist))
				{
					if (!oldPlaylist.isSameAs(newPlaylist))
						return;
					// The old current index is kept while it still points at the service's current
					// item. Otherwise the item is searched in the new list, first by item and then
					// by URI; for example, a track that moved from index 3 to 5 is found at 5.
					int newTrackIndex = oldPlaylist.getCurrentIndex();
					if ((newTrackIndex == -1) || !AudioItem.areSame(oldPlaylist.getItem(newTrackIndex), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							newTrackIndex = newPlaylist.indexOf(audioItem);
							if (newTrackIndex == -1)
							{
								newTrackIndex = newPlaylist.indexOfUri(audioItem.uri);
							}
						}
						else
						{
							newTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(newTrackIndex))
					{
						newPlaylist.setCurrentIndex(newTrackIndex);
					}
				}
				// The service's playback state is copied onto the new playlist whenever the
				// service had a playlist.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void startRefreshAnimation()
	{
		// Without a menu item the animation is only recorded, and onCreateOptionsMenu starts it
		// later.
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressAnimating = false;
		}
		else
		{
			progressAnimating = true;
		}
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressAnimating = false;
	}

	private void updatePlayControls(boolean playing)
	{
		// Counts as playing only while the service holds this playlist; play and pause swap
		// visibility, and stop is left as it is.
		playing = playing && isPlaylistActive();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private static String getEventPrefix()
	{
		// Returns "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

}
