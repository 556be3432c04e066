/*
 * Shows a radio playlist in a RecyclerView with play, pause and stop controls, and drives playback
 * through a bound AudioService. The playlist is either built at once from resource arrays or, when
 * it is expandable, loaded and expanded by the playlist manager service; the manager's results
 * come back as local broadcasts to PlaylistManagerReceiver. AudioServiceReceiver turns playback
 * broadcasts into the title, elapsed time, seek bar and a blinking time while paused. onStart
 * binds the service and registers the receivers, and onStop undoes both. Context-menu actions
 * route to setting a sound (after write-settings and storage permission), sharing, track-info
 * dialogs and the audio cache.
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

public class Shoutcastradio_1614008619_fe5a4cd8b2
	extends AndromoActivity
	implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	//------------------------------------------------------------------------------------------------
	// Private types
	//------------------------------------------------------------------------------------------------
		
	// Handles broadcasts from the PlaylistManager service
	//------------------------------------------------------------------------------------------------
	public class PlaylistManagerReceiver
		extends BroadcastReceiver
	{
		/**
		 * Each playlist-manager result is matched by its action string; the loaded and expanded
		 * branches both swap in the manager's current playlist and reattach the service to it.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// See if the service is using this playlist
				int wasPlaying = (audioService != null && (audioService.getPlaylist() == null ||
					audioService.getPlaylist().isSameAs(playlist))) ? 1 : 0;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// getPlaylistMode still sees the old playlist here, so the user's shuffle choice
				// carries over to the new list; repeat is reset to OFF on every load.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				
				// Get the new playlist from the manager
				Playlist newPlaylist = Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.getCurrentPlaylist();
				
				// A null result leaves the current playlist, the list and the service untouched.
				if(newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					// Attach the service to the new playlist
					attachPlaylist(playlist);
					
					// Refresh the list view
					refreshList();
					
					// Save the new playlist
					savePlaylist();
					
					// wasPlaying can only be 1 when audioService was non-null at the check above,
					// so the service call here follows from that check.
					if(wasPlaying != 0)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					
					// Refresh the player state
					refreshPlaybackState();
					
					// refreshPlaybackState does not start blinking, so a paused service needs it
					// started here; otherwise the elapsed time would stay steady after a reload
					// while paused.
					if(audioService != null && isPlaylistPlaying())
					{
						if(audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
						{
							startBlinking();
						}
					}
				}
			}
			else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No playlist was loaded, request a playlist expand operation
				requestPlaylistExpand();
			}
			else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// See if the service is using this playlist
				int wasPlaying = (audioService != null && (audioService.getPlaylist() == null ||
					audioService.getPlaylist().isSameAs(playlist))) ? 1 : 0;
				// Same steps as the loaded branch, except that nothing is saved here, because
				// requestPlaylistExpand asks the manager to save after expanding.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				
				// Get the new playlist from the manager
				Playlist newPlaylist = Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.getCurrentPlaylist();
				
				if(newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					// Attach the service to the new playlist
					attachPlaylist(playlist);
					
					// Refresh the list view so it displays the list
					refreshList();
					
					if(wasPlaying != 0)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				
				// Stop the refresh animation
				stopRefreshAnimation();
			}
			else if(!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
				"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Get the status code
				String code = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				
				// The STATUS extra must name a PlaylistStatus constant; valueOf throws
				// IllegalArgumentException for any other text. Only ERROR_EXPANDING has an effect,
				// and it stops the refresh spinner started by requestPlaylistExpand.
				if(code != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(code);
					
					switch(status)
					{
						case ERROR_EXPANDING:
						{
							// Stop the refresh animation
							stopRefreshAnimation();
							
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
		
	}

	// Handles broadcasts from the AudioCacheService service
	//------------------------------------------------------------------------------------------------
	public class AudioCacheServiceReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
		
	}
	
	// Handles broadcasts from the AudioService service
	//------------------------------------------------------------------------------------------------
	public class AudioServiceReceiver
		extends BroadcastReceiver
	{
		/**
		 * The AudioService is shared, so every broadcast is ignored unless the service currently
		 * holds this screen's playlist; otherwise another playlist's state would overwrite these
		 * controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(!isPlaylistPlaying())
			{
				return;
			}

			if("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
			{
				// Get the state
				String code = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlaybackState constant name, because valueOf throws
				// for unknown names.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(code);
				
				switch(state)
				{
					// While a new track prepares, the title takes the service's now-playing text
					// and the seek bar and time restart from zero. Passing true shows the pause
					// button, since the guard above already proved this playlist is in the
					// service.
					case Preparing:
					{
						if(audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						
						setPlayPauseVisible(true);
						stopBlinking();

						if(seekBar != null)
						{
							seekBar.setProgress(0);
						}
						
						setTimeText("0:00");
						
						break;
					}
					// The title is blanked only when it is not the no_track message, so a "no
					// track" notice stays visible after a stop.
					case Stopped:
					{
						resetProgress();
						setPlayPauseVisible(false);
						stopBlinking();

						if(statusText != null)
						{
							if(!statusText.equals(getString(R.string.no_track)))
							{
								setTrackTitle("");
							}
						}
					
						break;
					}
					// refreshPlaybackState restarts the once-a-second progressUpdater chain, which
					// ends by itself when playback stops.
					case Playing:
					{
						// Start the progress updater
						refreshPlaybackState();
						setPlayPauseVisible(true);
						stopBlinking();

						break;
					}
					case Paused:
					{
						setPlayPauseVisible(false);
						startBlinking();

						break;
					}
					default:
					{
						break;
					}
				}
				
				// Refresh the list to highlight the current track
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				// SEEK_POSITION is used both as the seek bar progress and as the value
				// TimeFormatter formats; when no seek bar exists only the time text is updated.
				if(seekBar != null)
				{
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
			else if("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				
				// Empty or missing text becomes the no_track string. When the service is stopped
				// and the title is not already no_track, new text is blanked, so a stopped player
				// shows no stale title. For example, with "Song A" shown and the service stopped,
				// an incoming "Song B" clears the title.
				if(text == null || text.length() == 0)
				{
					text = getString(R.string.no_track);
				}
				else
				{
					if(audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
						statusText != null)
					{
						if(!statusText.equals(getString(R.string.no_track)))
						{
							text = "";
						}
					}
				}

				setTrackTitle(text);
			}
			else if(!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action) &&
				"com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				
				if(text != null)
				{
					setTrackTitle(text);
				}
			}
		}
		
	}
	
	// Handles broadcasts from the SetRingtone service
	//------------------------------------------------------------------------------------------------
	public class SetRingtoneReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if(!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
			}
		}
		
	}
	
	// Syncs the cache states of the playlist's items with the cache and the player
	//------------------------------------------------------------------------------------------------
	final class CacheSyncTask
		extends AsyncTask
	{
		/**
		 * Must be set before execute, because doInBackground reads the playlist and both services
		 * through it.
		 */
		Shoutcastradio_1614008619_fe5a4cd8b2 activity;

		/**
		 * Runs off the UI thread and compares each playlist item with the cache. It clears the
		 * pinned flag when downloads are not kept or the file is gone, pins or resets items in the
		 * DOWNLOADED state, downloads queued items when auto-download is on, marks stale PLAYING
		 * or STREAMING entries STOPPED, and stamps the current track with the player's state. The
		 * returned Boolean says whether anything changed.
		 */
		@Override
		protected final Object doInBackground(Object[] parameters)
		{
			boolean changed = false;
			
			if(activity.playlist != null && activity.audioCacheService != null)
			{
				// Get global settings
				boolean keepDownloads = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				
				if(activity.audioService != null)
				{
					// Get the current track if the service plays this playlist
					boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another playlist, currentItem is a placeholder;
					// sameTrack is then only read together with playlistPlaying, so the
					// placeholder never decides an outcome.
					AudioItem currentItem = (playlistPlaying) ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					
					for(int i = 0; i < count; i++)
					{
						// Checked once per item so that cancel(true) from onStop ends the walk
						// between items.
						if(isCancelled())
						{
							break;
						}
						
						// Get the item
						AudioItem item = activity.playlist.getItem(i);
						
						if(item == null)
						{
							continue;
						}
						
						// Get the attributes
						String url = item.uri;
						boolean sameTrack = item.isSameAs(currentItem);
						
						if(activity.audioCacheService.isCached(url))
						{
							// Get the status
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
							
							// A pinned item stays pinned only when keeping downloads is on and its
							// file still exists. For example, with keepDownloads false, a pinned
							// item is unpinned and changed becomes true.
							if(cacheItem.downloaded)
							{
								if(!(keepDownloads && activity.hasCachedFile(cacheItem.fileName)))
								{
									// No longer pinned
									activity.audioCacheService.setDownloaded(url, false);
									changed = true;
								}
							}
							else
							{
								// An unpinned item in the DOWNLOADED state is either pinned, when
								// downloads are kept and the file exists, or reset to NONE. Both
								// outcomes count as a change.
								if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if(keepDownloads && activity.hasCachedFile(cacheItem.fileName))
									{
										// Keep the downloaded item
										activity.audioCacheService.setDownloaded(url, true);
									}
									else
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
									}
									
									changed = true;
								}
							}
							
							CacheItem.CacheState state = cacheItem.state;
							
							// Queued items start downloading only when auto-download is on, the
							// item is downloadable and it is not a live stream.
							if(autoDownload && state == CacheItem.CacheState.QUEUED)
							{
								if(item.isDownloadable() && !item.type.isLiveStream())
								{
									activity.audioCacheService.download(item.uri);
								}
							}
							else if(state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark on anything other than the service's
								// current track of this playlist is left over from earlier
								// playback, so it becomes STOPPED.
								if(!playlistPlaying || !sameTrack)
								{
									// A previous track is still marked as playing
									activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// This runs whether or not the item was cached. A playing track is marked
						// STREAMING or PLAYING according to isStreaming, a paused one PAUSED; a
						// stopped track keeps its state and does not set changed.
						if(playlistPlaying && sameTrack)
						// Mark the current track with the player's state
						{
							if(activity.audioService.isPlaying())
							{
								if(activity.audioService.isStreaming())
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
								}
								else
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
								}
								
								changed = true;
							}
							else if(activity.audioService.isPaused())
							{
								activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without a bound audio service, only the pinned and downloaded states are
					// reconciled; there is no play-state marking and no auto-download.
					int count = activity.playlist.size();
					
					for(int i = 0; i < count; i++)
					{
						if(isCancelled())
						{
							break;
						}
						
						// Get the item
						AudioItem item = activity.playlist.getItem(i);
						
						if(item == null)
						{
							continue;
						}
						
						// Get the attributes
						String url = item.uri;
						
						if(activity.audioCacheService.isCached(url))
						{
							// Get the status
							CacheItem cacheItem = activity.audioCacheService.getItem(url);
	
							if(cacheItem.downloaded)
							{
								if(!(keepDownloads && activity.hasCachedFile(cacheItem.fileName)))
								{
									// No longer pinned
									activity.audioCacheService.setDownloaded(url, false);
									changed = true;
								}
							}
							else
							{
								if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if(keepDownloads && activity.hasCachedFile(cacheItem.fileName))
									{
										// Keep the downloaded item
										activity.audioCacheService.setDownloaded(url, true);
									}
									else
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
									}
									
									changed = true;
								}
							}
						}
					}
				}
			}
				
			return Boolean.valueOf(changed);
		}
		
		@Override
		protected final void onCancelled()
		{
		}
		
		/**
		 * Runs on the UI thread with the Boolean from doInBackground, which is never null. The
		 * list is redrawn only when the task was not cancelled and some state changed.
		 */
		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			
			if(!isCancelled() && changed)
			{
				if(activity.recyclerView != null)
				{
					// Update the list
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	//------------------------------------------------------------------------------------------------
	// Private data
	//------------------------------------------------------------------------------------------------
	
	private static boolean autoResume = true;
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();
	
	/**
	 * Set in audioConnection's onServiceConnected and cleared in onDestroy; almost every use
	 * checks it for null first.
	 */
	private AudioService audioService;
	/**
	 * serviceBound follows the connection callbacks. bindRequested stops onStart from binding a
	 * second time while a bind is pending. onStop resets both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These four flags gate which sound and share items onCreateTrackContextMenu adds and which of
	 * them onContextItemSelected acts on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Read by onCreateOptionsMenu to pin the share action to the toolbar or remove it.
	 */
	private boolean shareMenuVisible = true;
	private TextView titleView;
	/**
	 * Mirrors the last text passed to setTrackTitle, even when no title view exists, and is saved
	 * and restored across recreation.
	 */
	private String statusText;

	private SeekBar seekBar;
	private TextView elapsedView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;				
	
	/**
	 * Both colors are overwritten by applyThemeColor, which onCreate calls as its last step.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	private Toast toast = null;
	private int controlsColor;

	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	
	protected LinearLayoutManager layoutManager;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	private MenuItem refreshItem;
	/**
	 * Set when the refresh spinner is requested before the menu item exists; onCreateOptionsMenu
	 * starts the spinner once the item is created. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh menu item is kept; true only for an expandable playlist.
	 */
	private boolean refreshNeeded;
	
	private PlaylistLoader cacheHandle;
	/**
	 * True when the playlist is loaded and expanded by the manager service rather than built from
	 * resources; it also decides saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 is played once both the playlist and the service are ready; onCreate sets
	 * it to false.
	 */
	private boolean autoPlayPending;
	private Playlist playlist;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, -1 for none. It is consumed by
	 * whichever of refreshList or onServiceConnected first sees both a playlist and a service.
	 */
	private int autoPlayTrack = -1;
	
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	private AudioServiceReceiver audioReceiver;
	/**
	 * Built on the thread that creates the activity; prepareTrackInfo and onPrepareDialog post
	 * dialog work through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Toggled on every blink tick and holds the visibility the next tick applies.
	 */
	private boolean statusVisible = false;
	/**
	 * Track whose info is being fetched for the progress dialog; saved as GettingTrackInfo so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Pending sound request held across the permission dialogs and the settings screen; -1 means
	 * none. Both are cleared once the request completes or is declined.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackIndex = -1;
	private View trackInfoView;
	/**
	 * Content shown by the track-info dialog, saved and restored so the dialog can be refilled
	 * after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState and reapplied in
	 * onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * The info task currently running, cancelled from the progress dialog's cancel listener or in
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * isNewTrack compares an item's URI against this value; it is volatile and saved across
	 * recreation.
	 */
	volatile String lastBad7Html;
	boolean showingTrackInfo;
	
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerSource = PlayerType.STREAM;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Index passed to TrackLabels for fallback share text; onCreate fills it from
	 * TrackLabels.getDefaultIndex when it is still -1.
	 */
	int currentIndex = -1;
	
	// Connect to the Audio service
	//------------------------------------------------------------------------------------------------
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		// Takes the service from the binder and first refreshes the controls, so they show the
		// service's track even before playlist handling.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// Get the service
			audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			serviceBound = true;
			
			// Initialize the display with the last track started
			refreshPlaybackState();
			
			if(audioService != null && isPlaylistPlaying())
			{
				if(audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
				{
					startBlinking();
				}
			}
			
			// See if there's a playlist
			if(playlist != null && audioService != null)
			{
				Playlist lastPlaylist = audioService.getPlaylist();
				
				// A non-empty service playlist is adopted only when it is the same as this one, so
				// the service's current index and state are kept; a different non-empty playlist
				// is left in place. A null or empty service playlist is replaced with this one.
				if(lastPlaylist != null && lastPlaylist.size() != 0)
				{
					// Use the service's playlist if it matches
					if(playlist.isSameAs(lastPlaylist))
					{
						playlist = lastPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						
						if(adapter != null)
						{
							adapter.setPlaylist(lastPlaylist);
						}
					}
				}
				else
				{
					// Set the playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				
				// A requested track wins over autoPlayPending. Both are cleared so refreshList
				// does not start playback a second time.
				if(autoPlayTrack >= 0)
				// Playlist is ready, start the selected track
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				
				if(autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}
		
		// Only the flag is cleared; audioService keeps its reference until onDestroy.
		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			serviceBound = false;
		}
	};
	
	// Connect to the AudioCache service
	//------------------------------------------------------------------------------------------------
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		// The current cache name is set before the activity's own cache file is merged and loaded
		// into the service.
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service)
		{
			// Get the service
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;
			
			// Initialize the service
			audioCacheService.setCurrentName("audio_cache.dat");
			audioCacheService.mergeAndLoad("Shoutcastradio_1614008619_fe5a4cd8b2_cache.dat");
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			// cacheHandle is dropped together with the connection.
			cacheHandle = null;
		}
	};
	
	// Toggles the elapsed time while paused
	//------------------------------------------------------------------------------------------------
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			// Each tick applies the stored visibility and then inverts it, so the elapsed time
			// alternates between shown and hidden on each tick. stopBlinking forces it back to
			// visible.
			if(elapsedView != null)
			{
				if(statusVisible)
				{
					elapsedView.setVisibility(View.VISIBLE);
				}
				else
				{
					elapsedView.setVisibility(View.INVISIBLE);
				}
				
				statusVisible = !statusVisible;
			}
		}
	});
	
	// Updates the elapsed time every second while playing
	//------------------------------------------------------------------------------------------------
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			// Shows the service's position and reposts itself after 1000 ms only while the service
			// is playing, so the chain ends by itself on pause or stop. A position of -1 shows as
			// "0:00". It posts on the seek bar when there is one, and otherwise on the
			// elapsed-time view.
			if(audioService != null)
			{
				if(seekBar != null)
				{
					int position = audioService.getCurrentPosition();
					seekBar.setProgress(position);
					setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
					
					if(audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					
					return;
				}
				
				int position = audioService.getCurrentPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
				
				if(audioService.isPlaying())
				{
					elapsedView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};
	
	//------------------------------------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------------------------------------

	private void savePlaylist()
	{
		// Create the bundle
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.SAVE", null, this,
			Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.class);
		// The manager's static current playlist is set before the service starts, because the
		// intent carries only the file name, not the playlist.
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008619_fe5a4cd8b2_playlist.json");
		
		// Save the playlist
		Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Shows the pause button and hides play only when playing is true and the service holds this
	 * playlist; in every other case play is shown. For example, while the service plays another
	 * playlist, play stays visible.
	 */
	private void setPlayPauseVisible(boolean playing)
	{
		boolean paused = playing && isPlaylistPlaying();

		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if(playButton != null)
		{
			if(paused)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if(pauseButton != null)
		{
			if(paused)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static entry point for stream-info results; it hands them to prepareTrackInfo on the given
	 * activity.
	 */
	static void showStreamInfo(Shoutcastradio_1614008619_fe5a4cd8b2 activity, AudioItem audioItem, ShoutcastInfo info)
	{
		activity.prepareTrackInfo(audioItem, info);
	}
	
	// Hands the current playlist over to the service, keeping the service's current track
	//------------------------------------------------------------------------------------------------
	private void attachPlaylist(Playlist newPlaylist)
	{
		// Gives the service a new playlist object while keeping the service on the track it is
		// already on. When the service's list differs from `playlist` and is not the same as the
		// new one, the method returns without touching the service.
		if(audioService != null && newPlaylist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			
			if(audioPlaylist != null)
			{
				Playlist.ensureInitialized();
				
				if(!audioPlaylist.isEqualTo(playlist))
				{
					if(!audioPlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					
					int audioIndex = audioPlaylist.getCurrentIndex();
					
					// The service's own index is trusted only when it still points at the
					// service's current item; otherwise the item is looked up in the new list,
					// first by object and then by URI. For example, if the current track moved
					// from index 4 to 2, the lookup returns 2.
					if(audioIndex == -1 || !AudioItem.areSame(audioPlaylist.getItem(audioIndex), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						
						if(audioItem != null)
						{
							audioIndex = newPlaylist.indexOf(audioItem);
							
							if(audioIndex == -1)
							// Current item unable to be matched by object so try matching by URL
							{
								audioIndex = newPlaylist.indexOfUri(audioItem.uri);
							}
						}
						else
						{
							audioIndex = -1;
						}
					}
					
					// An index of -1, or one outside the new list, leaves the new list's current
					// index as it was.
					if(newPlaylist.isValidIndex(audioIndex))
					{
						newPlaylist.setCurrentIndex(audioIndex);
					}
				}
				
				// Copying the service's playback state lets the new list show the correct playing
				// or paused mark.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}
	
	private void startBlinking()
	{
		if(blinkTimer != null)
		{
			blinkTimer.start();
		}
	}
	
	/**
	 * Blinking is stopped only when the elapsed view exists; the view is then left visible, so
	 * stopping in the middle of a blink never leaves the time hidden.
	 */
	private void stopBlinking()
	{
		if(blinkTimer != null && elapsedView != null)
		{
			blinkTimer.stop();
			elapsedView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks the seek bar up when it is missing, for example after onStop has cleared it.
	 */
	private void resetProgress()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}

		setTimeText("0:00");
	}
	
	//------------------------------------------------------------------------------------------------
	// Public overrides
	//------------------------------------------------------------------------------------------------
	
	@Override
	public final void onTrackClick(int index)
	{
		// A negative index, such as -1 for no position, is ignored.
		if(index < 0)
		{
			return;
		}
		
		playTrack(index);
		getEventName();
		getString(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
	}
	
	@Override
	protected final void applyToolbarColors(int accentColor, int textColor)
	{	
		// An accent of -1 leaves the controls' background unchanged. The text color is applied in
		// either case, and a text color of -1 makes applyThemeColor read it from the theme.
		if(accentColor != -1)
		{
			controlsColor = accentColor;
			
			// Recolor the background
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			
			if(musicControls != null)
			{
				musicControls.setBackgroundColor(controlsColor);
			}
		}
				
		applyThemeColor(textColor);
	}
	
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		// The group id of each item added here encodes the action (1 ringtone, 2 notification, 3
		// alarm, 4 share, 6 info), and the item id carries the track index; onContextItemSelected
		// reads both back.
		if(playlist == null || !playlist.isValidIndex(index))
		{
			return;
		}
		
		// Get the item
		AudioItem item = playlist.getItem(index);
		
		// Set the menu header
        if(item != null)
        {
        	menu.setHeaderTitle(item.title);
        	menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        
        // The ringtone item also requires telephony, matching the check setAsSound makes later.
        if(ringtoneAllowed && isTelephonyCapable())
        {
        	menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        
        if(notificationAllowed)
        {
        	menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        
        if(alarmAllowed)
        {
        	menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        
        if(shareAllowed)
        {
        	menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
	}
	
	@Override
	public final String[] getActivityClassNames()
	{
		String[] classNames;
		
		classNames = getResources().getStringArray(R.array.activity_000_classes);
		
		return classNames;
	}
	
	@Override
	protected final String getActivityTypeName()
	{
		return "Radio";
	}
	
	/**
	 * Builds the "listening to" share text. A titled item gives the title followed by the
	 * non-empty album, artist and year in parentheses, then a shareable URI after a space. For
	 * example, title "Song", album "A" and year "1999" give "Song (A, 1999)". An untitled item
	 * gives its URI alone, and a null item an empty value inside the listening_to string.
	 */
	private String describeItem(AudioItem item)
	{
		String audioInfo = "";
		
		if(item != null)
		{
			String value = item.title;
			
			if(value == null || value.length() == 0)
			{
				value = item.uri;
				
				if(value != null && value.length() > 0)
				{
					audioInfo = item.uri;
				}
			}
			else
			{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if(hasAlbum || hasArtist || hasYear)
				{
					value += " (";
					
					if(hasAlbum)
					{
						value += album;
						
						if(hasArtist)
						{
							value += ", " + artist;
						}
						
						if(hasYear)
						{
							value += ", " + year;
						}
					}
					else
					{
						if(hasArtist)
						{
							value += artist;
							
							if(hasYear)
							{
								value += ", " + year;
							}
						}
						else if(hasYear)
						{
							value += year;
						}
					}
					
					value +=")";
				}
				
				if(item.hasShareableUri())
				{
					if(value.length() > 0)
					{
						value += " ";
					}
					
					value += item.uri;
				}
				
				audioInfo = value;
			}
		}
		
		return getString(R.string.listening_to, audioInfo);
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
	}
	
	@Override
	protected final boolean shouldShowAds()
	{
		return adHelper.isEnabled(this, "none");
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

		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, contentAdLayout);
	}
	
	/**
	 * One Toast is reused, so rapid messages replace the text instead of queuing separate toasts.
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text)
	{
		// Show the text
		if(text != null && text.length() > 0)
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if(toast != null)
			{
				toast.setText(text);
                toast.show();
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------
	// Protected overrides
	//------------------------------------------------------------------------------------------------
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request 50 is the write-settings screen opened by requestWriteSettingsPermission. If
        // writing is now allowed and a request is pending, the flow continues with the storage
        // check; otherwise the pending request is dropped. super receives every result afterwards.
        switch(requestCode) {

			case 50:
				if(canWriteSettings()) {
					if(pendingRingtoneType != -1 && pendingTrackIndex != -1) {		
						checkRingtonePermission(pendingRingtoneType, pendingTrackIndex);
					}
				}
				else {
					pendingRingtoneType = -1;
        			pendingTrackIndex = -1;
				}
			break;
		
        }

        super.onActivityResult(requestCode, resultCode, intent);
		
	}

	//------------------------------------------------------------------------------------------------
	// Public methods
	//------------------------------------------------------------------------------------------------
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view)
	{
		if(view == null)
		{
			return;
		}
		
		switch(view.getId())
		{
			case R.id.play:
			{
				// The service is handed this playlist before the play action, so play always
				// targets this list. The track index is the list's current index, or 0 when there
				// is no playlist.
				if(audioService != null)
				{
					// Start the service and select the current track
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(intent);
				
					getEventName();
					getString(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
				}
				
				break;
			}
            case R.id.pause:
            {
        		if(audioService != null)
        		{
        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
        		
        		break;
            }
            case R.id.stop:
            {
            	if(audioService != null)
            	{
            		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
            	}

            	break;
            }
            case R.id.prev:
            {
        		// When the service holds this playlist it moves to the previous track itself.
        		// Otherwise only the local list's current index moves and the list is redrawn, so
        		// a later play starts from there.
        		if(isPlaylistPlaying())
        		{
        			Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
        		else if(playlist != null)
        		{
        			// Manually move back in the playlist
        			playlist.moveToPrevious();
        			
        			// Refresh the list
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
        		}
        		else
        		{
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        		
        		break;
            }
            case R.id.next:
            {
            	// Same split as previous: the service advances when it holds this playlist,
            	// otherwise the local list moves with MANUAL as the reason.
            	if(isPlaylistPlaying())
            	{
            		Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            		startService(intent);
            	}
            	else if(playlist != null)
            	{
            		// Manually advance the playlist
            		playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
            		
            		// Refresh the list
    				RecyclerView.Adapter adapter = recyclerView.getAdapter();

    				if(adapter != null)
    				{
    					adapter.notifyDataSetChanged();
    				}
            	}
            	else
            	{
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}

    			break;
            }
            case R.id.indicator_shuffle:
    		{
            	// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
            	// to SEQUENTIAL.
            	if(getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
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
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing playlist counts
                // as OFF, so the first tap selects ONE_TRACK.
                switch(playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF)
                {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
					
					default:
					break;
				}
                
                break;
    		}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the track index set when the menu was built; -1 carries no track and goes
		// to super.
		int trackIndex = item.getItemId();

		// See if it's a valid item
		if(trackIndex == -1)
		{
			return super.onContextItemSelected(item);
		}

		switch(item.getGroupId()) {

			// Sound items first need permission to write system settings, then storage permission
			// inside checkRingtonePermission. The group number 1, 2 or 3 is also used as the
			// permission request code that onRequestPermissionsResult maps back to a sound type.
			case 1:
	
				// Set the item as the ringtone
				if(ringtoneAllowed)
				{
					if(canWriteSettings())
					{
						checkRingtonePermission(1, trackIndex);
					}
					else
					{
						requestWriteSettingsPermission(1, trackIndex);
					}
				}

			break;
			
			case 2:

				// Set the item as the notification sound
				if(notificationAllowed)
				{
					if(canWriteSettings())
					{
						checkRingtonePermission(2, trackIndex);
					}
					else
					{
						requestWriteSettingsPermission(2, trackIndex);
					}
				}

			break;
			
			case 3:

				// Set the item as the alarm sound
				if(alarmAllowed)
				{
					if(canWriteSettings())
					{
						checkRingtonePermission(3, trackIndex);
					}
					else
					{
						requestWriteSettingsPermission(3, trackIndex);
					}
				}

			break;
			
			// The shared text comes from describeItem, with a fallback label when it is empty;
			// nothing is sent when there is no playlist or no item at that index.
			case 4:
			    // Share the selected item
			    if(shareAllowed)
			    {
			        Intent intent = null;
			        
			        if(playlist != null)
			        {
		                AudioItem trackItem = playlist.getItem(trackIndex);
		        		
		                if(trackItem != null)
		        		{
			                String song = describeItem(trackItem);
			            	if(song.length() == 0)
			            	{
			            		song = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
			            	}
							
			        		// Create the intent
			        		intent = new Intent(Intent.ACTION_SEND);
			        		intent.setType("text/plain");
			        		intent.putExtra(Intent.EXTRA_TEXT, song);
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
			        
			        if(intent != null)
			        {
			        	startActivity(intent);
			        }
			    }

			break;
			
			// Stores the item and shows progress dialog 3; onPrepareDialog for that dialog starts
			// the actual info fetch.
			case 6:
			{
				if(playlist != null)
				{
					// Get the item
					AudioItem trackItem = playlist.getItem(trackIndex);
					
					// Get the info
					if(trackItem != null)
					{
						pendingTrackItem = trackItem;
						showDialog(3);
					}
				}
				
				break;
			}
			case 11: // Download and play
				if(playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
					
					if(trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream())
					{
						// Each download gets a fresh request code, so its PendingIntent is not
						// merged with an earlier one that has different extras, since Android does
						// not compare extras when matching PendingIntents.
						int downloadId = IdGenerator.next();
						Playlist queuedPlaylist = playlist;
						String itemTitle = trackItem.title;
						
						Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);

						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);

						if(queuedPlaylist != null)
						{
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", queuedPlaylist.id);
						}

						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.getPrefix());
						
						if(itemTitle != null && !itemTitle.isEmpty())
						{
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", itemTitle);
						}
					
						// The play intent carries a second PendingIntent that reloads the playlist
						// from its saved JSON file, together with the playlist id and manager
						// prefix, so playback can start after the download even if this activity
						// is gone.
						Intent loadIntent = Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.loadIntent(this, "Shoutcastradio_1614008619_fe5a4cd8b2_playlist.json");
						PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		
						PendingIntent pendingIntent = PendingIntent.getService(this, downloadId, playIntent, 0);

						if(pendingIntent != null)
						{
							// Without a connected cache service, the download is requested through
							// an intent that starts it; otherwise the connected service is called
							// directly.
							if(audioCacheService == null)
							{
								Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(downloadIntent);
							}
							else
							{
								// Add the URL to the downloads
								audioCacheService.startDownload(trackItem.uri, false, true, pendingIntent);
							}
							
							getEventName();
							getString(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			
			case 12: // Download

				if(playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);

					if(trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream())
					{
						if(audioCacheService == null)
						{
							Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						else
						{
							// Add the URL to the downloads
							audioCacheService.download(trackItem.uri);
						}
					}
				}

			break;
			
			case 13: // Cancel the download
	
				// Cancelling a download needs a connected cache service; without one nothing
				// happens.
				if(playlist != null && audioCacheService != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
	      
					if(trackItem != null)
					{
						audioCacheService.cancelDownload(trackItem.uri);
					}
				}

			break;
			
			case 14:
			case 15:
			    // Play the selected item
				playTrack(trackIndex);
				getEventName();
				getString(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
				
				break;
			
			// Pause and stop act only when the chosen track is the current one of the playlist the
			// service holds.
			case 16:	// Pause
			    // Pause the track if it's playing
				if(audioService != null && playlist != null &&
					(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			    
				break;
			
			case 17:	// Stop
			    // Stop the track if it's playing
				if(audioService != null && playlist != null &&
					(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}

			break;

			// When the track is playing here, it is stopped directly on the service rather than
			// through an intent, and in both cases its cached progress is reset to 0 before the
			// list is redrawn.
			case 18:	// Cancel
			{
				boolean refreshList = false;
				
				if(audioService != null && playlist != null)
				{
					if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
					{
						// Stop the track since it's playing
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();	
						
						if(audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
						
						refreshList = true;
					}
					else if(audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						refreshList = true;	
					}
					
					if(refreshList)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}
			
			// Deletion goes through an intent when no cache service is connected, otherwise
			// through a direct call.
			case 19: // Delete the cached file
	
				if(playlist != null)
				{
					AudioItem trackItem = playlist.getItem(trackIndex);
	      
					if(trackItem != null)
					{
						if(audioCacheService == null)
						{
							Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
							startService(deleteIntent);
						}
						else
						{
							audioCacheService.delete(trackItem.uri);
						}
					}
				}

			break;
			
			default:
				return super.onContextItemSelected(item);

        }

		// Every group handled above reports the item as consumed, even when its checks let nothing
		// happen.
		return true;
	}
	
	/**
	 * Sets up the controls and the list, restores saved state, then obtains the playlist: from
	 * resources at once, or through the manager service when it is expandable.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setActivityTitle(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
		
		// Try to inflate the controls
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);

		if(controlsStub != null)
		{
			// The radio controls layout replaces the stub before the buttons are looked up below,
			// since they live in that layout.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID makes the inflated controls keep the ID given in their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			
			View controlsView = controlsStub.inflate();
			
			if(controlsView == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
		}

		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		
		if(stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		
		if(stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
	
		// Configure the recycler
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// A layout manager is installed here, but no adapter; refreshList creates the adapter once
		// a playlist exists.
		recyclerView.setHasFixedSize(true);
		
		// Specify how the children are laid out
		layoutManager = new LinearLayoutManager(this);	
		recyclerView.setLayoutManager(layoutManager);
			
		if(currentIndex == -1)
		{
			currentIndex = TrackLabels.getDefaultIndex(this);
		}
		
		boolean gettingTrackInfo = false;
		
		// Saved state wins over defaults; statusText is shown at once so the title survives
		// rotation.
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			if(pendingTrackItem != null)
			{
				gettingTrackInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		
		// The autoplay request is read only on a fresh start, so a rotation does not play the
		// requested track again.
		if(intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false); 
		}
		
		autoPlayPending = false;
			
		// When the manager is not already loading, an expandable playlist is loaded from its file
		// with a maximum age of 86400000 ms (24 hours), or 0 while a track-info dialog is shown or
		// being fetched. A non-expandable playlist is built directly from the resource arrays.
		if(!Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.isLoading(this))
		{
			// See if the playlist is expandable
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_types,
				R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_files);
			
			if(playlistExpandable)
			{
				refreshNeeded = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			}
			else
			{
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614008619_fe5a4cd8b2/radio_playlist_105";
				Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this,
					R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_files, R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_titles,
					R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_descriptions, R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();

				// Refresh the list so it renders
				refreshList(); 
			}
		}
		else
		{
			// A load is already running: expandability is recomputed only on a fresh start, since
			// the bundle restored it otherwise, and the spinner resumes if the manager is
			// expanding.
			if(savedInstanceState == null)
			{
				// See if the playlist is expandable
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_types,
					R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_files);
				refreshNeeded = playlistExpandable;
			}
			
			if(Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}
		
		// Set the volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 

		// Hook up the ad container
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, contentAdLayout);
		
		// Get the current rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if(display != null)
		{
			lastRotation = display.getRotation();
		}
					
		// -1 makes applyThemeColor take the text color from the toolbar theme.
		applyThemeColor(-1);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case 2:
			{
				LayoutInflater li = LayoutInflater.from(this);
				trackInfoView = li.inflate(R.layout.audio_track_info, null);
				
				// Dialog 2 shows the track-info layout. Both its button listener and its cancel
				// listener clear showingTrackInfo, so a recreated activity does not show it again.
				dialog = new android.support.v7.app.AlertDialog.Builder(this).a().
					setView(trackInfoView).
					a(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showingTrackInfo = false;
						}
					}).
					setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					}).create();
				
				break;
			}
			case 3:
			{
				// Dialog 3 is the fetch progress. Cancelling it cancels the running task and
				// removes the dialog so it is rebuilt next time; with no task running, cancelling
				// only closes it.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress; 
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if(trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(3);
						}
					}
				});
				
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // Set up the share menu item
        if(shareMenuVisible)
        {
	        MenuItem shareMenu = menu.findItem(R.id.share);

	        if(shareMenu != null)
	        {
	        	shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	
		        if(shareMenu != null)
		        {
		        	shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenu.setIcon(R.drawable.ic_share_black_24dp);
		        }
	        }
        }
        else
        {
        	menu.removeItem(R.id.share);
        }

		// refreshItem is kept only when a refresh is possible, and a spinner requested before the
		// menu existed starts now. When the item is removed, refreshItem is nulled so the spinner
		// methods skip it.
		if(refreshNeeded)
		{
			refreshItem = menu.findItem(R.id.refresh);
			
			if(startProgressWhenReady)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}
	
	@Override
	public void onDestroy()
	{
		// The info task is cancelled and the service reference dropped, so late callbacks find
		// nothing to act on.
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		audioService = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch(item.getItemId())
		{
			case R.id.goto_current_track:
			{
				// Show a toast
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				break;
			}
			// The list position is saved before expanding, so restoreListPosition can scroll back
			// once the expanded list arrives.
			case R.id.refresh:
				
				// Save the current position
				saveListPosition();

				requestPlaylistExpand();

				getEventName();
				getString(R.string.Shoutcastradio_1614008619_fe5a4cd8b2_activity_title);
			break;
			
			// handled stays false so super also sees the shuffle item after the mode is applied.
			case R.id.shuffle_mode_on:
				
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
			
			break;
            case R.id.shuffle_mode_off:
            	
            	setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            	handled = false;
            
            break;
            // Repeat items act only with a playlist; otherwise they fall through to super.
            case R.id.repeat_mode_off:
            {
            	if(playlist != null)
            	{
            		setRepeatMode(Playlist.RepeatMode.OFF, null);
            	}
            	else
            	{
            		handled = false;
            	}

            	break;
            }
            case R.id.repeat_mode_single:
            {
            	if(playlist != null)
            	{
            		setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            	}
            	else
            	{
            		handled = false;
            	}
            		
            	break;
            }
            case R.id.repeat_mode_all:
            {
            	if(playlist != null)
            	{
            		setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            	}
            	else
            	{
            		handled = false;
            	}

                break;
            }
            case R.id.share:
             // Share the current track
            {
                // Prefers the service's now-playing text, skipping the no_track placeholder, and
                // appends a shareable URI. Without a current service track it describes the list's
                // current item, and when the text is still empty it falls back to the label for
                // currentIndex.
                String song = "";
                
            	if(audioService != null && audioService.hasCurrentTrack())
            	{
            		String title = audioService.getNowPlayingText();
            		
            		if(title != null && title.length() > 0)
            		{
            			if(!title.equals(getString(R.string.no_track)))
            			{
            				song = getString(R.string.listening_to, title);
            			}
            		}
            		
            		AudioItem audioItem = audioService.getCurrentItem();
            		
            		if(audioItem != null && audioItem.hasShareableUri())
            		{
            			if(song.length() > 0)
            			{
            				song += " ";
            			}
            			
            			song += audioItem.uri;
            		}
            	}
            	else if(playlist != null)
            	{
            		if(playlist.getCurrentIndex() != -1)
            		{
		                song = describeItem(playlist.getCurrentItem());
            		}
            	}
            
            	if(song.length() == 0)
            	{
            		song = getString(R.string.listening_to, TrackLabels.getLabel(this, currentIndex));
            	}
				
            	// Create the intent
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, song);

				startActivity(intent);
				
	            break;
            }
            case R.id.stop:
            {
            	if(audioService != null)
            	{
            		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
            	
            	break;
            }
            default:
            {
            	handled = false;
            	break;
            }
		}
		
		if(!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onPause()
	{
		// Saving the list position here lets restoreListPosition scroll back after recreation or a
		// playlist reload.
		super.onPause();
		
		// Store the position
		saveListPosition();
		
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch(id)
		{
			case 2:
				
				// Each section (artist, album, year, stream info, description) shows its heading,
				// line and value only when its text is non-empty, and hides all three otherwise.
				if(showingTrackInfo && trackInfoView != null)
				{
					View label;
					View line;
					TextView value;
					
					final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					
					if(titleText != null)
					{
						titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? 
							trackInfoTitle : getString(R.string.track_has_no_title));
					}

					label = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					value = (TextView)trackInfoView.findViewById(R.id.artist_text);
					
					if(trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if(label != null)
						{
							label.setVisibility(View.VISIBLE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if(value != null)
						{
							value.setText(trackInfoArtist);
							value.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(label != null)
						{
							label.setVisibility(View.GONE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if(value != null)
						{
							value.setVisibility(View.GONE);
						}
					}

					label = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					value = (TextView)trackInfoView.findViewById(R.id.album_text);
					
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if(label != null)
						{
							label.setVisibility(View.VISIBLE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if(value != null)
						{
							value.setText(trackInfoAlbum);
							value.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(label != null)
						{
							label.setVisibility(View.GONE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if(value != null)
						{
							value.setVisibility(View.GONE);
						}
					}
					
					label = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					value= (TextView)trackInfoView.findViewById(R.id.year_text);
					
					if(trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if(label != null)
						{
							label.setVisibility(View.VISIBLE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if(value != null)
						{
							value.setText(trackInfoYear);
							value.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(label != null)
						{
							label.setVisibility(View.GONE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if(value != null)
						{
							value.setVisibility(View.GONE);
						}
					}
					
					label = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					value= (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if(label != null)
						{
							label.setVisibility(View.VISIBLE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if(value != null)
						{
							value.setText(trackInfoShoutcast);
							value.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if(label != null)
						{
							label.setVisibility(View.GONE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if(value != null)
						{
							value.setVisibility(View.GONE);
						}
					}

					label = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					value = (TextView)trackInfoView.findViewById(R.id.description_text);
					
					if(trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if(label != null)
						{
							label.setVisibility(View.VISIBLE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						
						if(value != null)
						{
							value.setText(trackInfoDescription);
							value.setVisibility(View.VISIBLE);
							
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							
							if(scrollView != null)
							{
								// The scroll is posted so it runs after the dialog's layout, when
								// the restored offset can actually be reached.
								scrollView.post(new Runnable()
								{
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
						if(label != null)
						{
							label.setVisibility(View.GONE);
						}
						
						if(line != null)
						{
							line.setVisibility(View.GONE);
						}
						
						if(value != null)
						{
							value.setVisibility(View.GONE);
						}
					}
				}
				
				break;
			case 3:
			{
				AudioItem audioItem = pendingTrackItem;
	
				if(audioItem != null)
				{
					// For a live stream, stream details are fetched only when isNewTrack reports a
					// URI different from lastBad7Html; otherwise the dialog opens at once with
					// empty stream info.
					if(audioItem.type.isLiveStream())
					{
						if(isNewTrack(audioItem.uri))
						{
							// Store a reference to the item
							pendingTrackItem = audioItem;
							
							// Start the task to get stream details
							Shoutcastradio_1614008619_fe5a4cd8b2_StreamInfoListener streamListener = new Shoutcastradio_1614008619_fe5a4cd8b2_StreamInfoListener(this, audioItem);
							StreamInfoTask task = new StreamInfoTask(streamListener);
							trackInfoTask = task;
							task.execute(new String[] {audioItem.uri});
							return;
						}
						
						// Prepare the info dialog without stream details
						prepareTrackInfo(audioItem, ShoutcastInfo.empty());
						return;
					}
					
					pendingTrackItem = audioItem;
					Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoReceiver audioListener = new Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoReceiver(this, audioItem);
					
					if(audioItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(audioListener);
						trackInfoTask = task;
						
						try
						{
							String urlOrFilename = audioItem.uri;
							// The asset path joins the playlist's asset folder and the item's URI.
							// For example, folder "F" and URI "a.mp3" give "F/a.mp3"; an empty or
							// null folder leaves the URI alone. Without a playlist the built-in
							// folder is used.
							String folder = (playlist != null) ? playlist.assetFolder : "Shoutcastradio_1614008619_fe5a4cd8b2/radio_playlist_105";
							String path = (folder != null && !"".equals(folder)) ? folder + "/" + urlOrFilename : urlOrFilename;
							
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
							return;
						}
						catch(IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							
							// Hide the get track info
							if(handler != null)
							{
								handler.post(new Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoWithoutTags(this, audioItem));
							}
							
							return;
						}
					}
					
					RemoteInfoTask task = new RemoteInfoTask(audioListener);
					trackInfoTask = task;
					task.execute(new String[] {audioItem.uri});
					return;
				}
				
				// No pending track item to get info for
				if(handler != null)
				{
					handler.post(new Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoFailedToast(this));
				}
				
				break;
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the sound types passed by checkRingtonePermission, mapped
        // to the ringtone, notification and alarm types. The pending request is cleared afterwards
        // for every code, granted or not.
        switch(requestCode)
        {
            case 1:
            {
            	if(grantResults.length > 0 &&
            		grantResults[0] == PackageManager.PERMISSION_GRANTED)
            	{
            		setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            	}
            	
            	break;
            }
            case 2:
            {
            	if(grantResults.length > 0 &&
            		grantResults[0] == PackageManager.PERMISSION_GRANTED)
            	{
            		setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	
            	break;
            }
            case 3:
            {
            	if(grantResults.length > 0 &&
            		grantResults[0] == PackageManager.PERMISSION_GRANTED)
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
		
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists react: a finished expansion is requested again, and a saved
		// one is reloaded with the 24-hour maximum age.
		if(playlistExpandable)
		{
			AdLoader.refresh();
			
			PlaylistStatus status = Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.readStatus(this);
			
			if(status == PlaylistStatus.EXPANDED)
			{
				requestPlaylistExpand();
			}
			else if(status == PlaylistStatus.SAVED)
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
		// Marks the instance as retained until the next onPause.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The pending track item is stored only when a fetch is under way, which is what onCreate
		// uses to tell that info was being fetched.
		if(pendingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		outState.putString("LastBad7Html", lastBad7Html);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the live view only while the dialog is shown; otherwise
		// the last stored value is kept.
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if(scrollView != null)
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
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Update the source type
		playerSource = PodcastPreferences.getPlayerType(this);
		
		// Bind the service if not yet bound
		if(!serviceBound && !bindRequested)
		{
			// The START action carries player type 3. bindRequested blocks a second bind until
			// onStop unbinds.
			bindRequested = true;
			Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register the receiver for state broadcasts
		if(audioReceiver == null)
		{
			IntentFilter intentFilter;
			
			// Receivers are registered with LocalBroadcastManager, so they hear only this app's
			// broadcasts, and only between onStart and onStop.
			intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			
			if(audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		// Register the receiver for ringtone broadcasts
		if(ringtoneReceiver == null)
		{
			IntentFilter intentFilter;
			
			intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			
			if(ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		// Register the receiver for playlist broadcasts
		if(playlistReceiver == null)
		{
			IntentFilter intentFilter;
			
			intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			
			if(playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		
		// Initialize the display with the last track started
		refreshPlaybackState();
	}
	
	/**
	 * True when the service holds a playlist that isSameAs this one, whether it is playing, paused
	 * or stopped.
	 */
	private boolean isPlaylistPlaying()
	{
		return audioService != null && (playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving.
		if(playlistExpandable && !Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.isSaving(this))
		{
			// Save the playlist
			savePlaylist();
		}
		
		// Stop any cache sync tasks
		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding resets both flags so the next onStart binds again.
		if(serviceBound)
		{
			// Unbind the audio service
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		// Unregister the broadcast receiver
		if(audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		// Unregister the ringtone receiver
		if(ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister the playlist receiver
		if(playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Blinking and polling start again when the service connects on the next start.
		stopBlinking();
		if(elapsedView != null)
		{
			elapsedView.removeCallbacks(progressUpdater);
		}
		
		// The title view and seek bar are dropped so setTrackTitle, resetProgress and playTrack
		// look them up again after the next start.
		titleView = null;
		seekBar = null;
		
		stopRefreshAnimation();
	}
	
	//------------------------------------------------------------------------------------------------
	// Private methods
	//------------------------------------------------------------------------------------------------
	
	private boolean canWriteSettings()
	{
		// Before Android 6.0 (M) no special permission is needed to write settings, so the result
		// is true.
		boolean writeEnabled = true;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			writeEnabled = Settings.System.canWrite(this);
		}
		
		return writeEnabled;
	}
	
	// Sets the track as the sound once the storage permission is granted
	//------------------------------------------------------------------------------------------------
	private void checkRingtonePermission(int requestType, int trackIndex)
	{
		// The request is stored before asking, because the permission result arrives later in
		// onRequestPermissionsResult. The sound type doubles as the permission request code.
		pendingRingtoneType = requestType;
		pendingTrackIndex = trackIndex;
		
		if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			// When a rationale should be shown, the request is made only after the user confirms;
			// declining or cancelling clears the pending request.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								ActivityCompat.requestPermissions(Shoutcastradio_1614008619_fe5a4cd8b2.this,
									new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRingtoneType);
								
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default:
							{
								// Cancel the operation
								pendingRingtoneType = -1;
								pendingTrackIndex = -1;
								
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				});
				
				return;
			}
			
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
			return;
		}
		
		// Permission already held: the sound is set at once. For example, type 2 becomes
		// TYPE_NOTIFICATION; then the pending request is cleared.
		switch(requestType)
		{
			case 1:
				setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		
		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}
	
	// Start playing the selected track
	//------------------------------------------------------------------------------------------------
	private void playTrack(int trackIndex)
	{
		if(playlist != null)
		{
			// The track item is read through the adapter, so playback needs the adapter that
			// refreshList installs; without one, only the list's index changes.
			playlist.setCurrentIndex(trackIndex);
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		
		// Get the item
		AudioItem trackItem = (adapter != null) ? (AudioItem)adapter.getItem(trackIndex) : null;

		if(trackItem != null && audioService != null)
		{
			// Start the service and select the item
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
			startService(intent);
					
			// Force the UI to reset
			titleView = null;
			
			// If not yet bound, the same play intent is used to bind, and onServiceConnected then
			// refreshes the display.
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				// Refresh the display
				refreshPlaybackState();
			}
		}
	}
	
	// Update the controls with the service's state
	//------------------------------------------------------------------------------------------------
	private void refreshPlaybackState()
	{
		// Acts only while the service holds this playlist. The title is set only when titleView is
		// null, that is after a reset.
		if(audioService != null && isPlaylistPlaying())
		{
			if(audioService.hasCurrentTrack())
			{
				if(titleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// Update the time text for the elapsed position
				int position = audioService.getCurrentPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

				if(audioService.isPlaying() && elapsedView != null)
				{
					// Any pending updater is removed before posting, so two updater chains never
					// run side by side.
					elapsedView.removeCallbacks(progressUpdater);
					elapsedView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
			setPlayPauseVisible(audioService.isPlaying());
		}
	}

	private boolean isNewTrack(String lastBad7Url)
	{
		// A null URL is never new; otherwise the URL is new unless it equals lastBad7Html.
		boolean newTrack = lastBad7Url != null;
		
		if(newTrack)
		{
			if(lastBad7Html != null)
			{
				newTrack = !lastBad7Url.equals(lastBad7Html);
			}
		}
		
		return newTrack;
	}
	
	private void prepareTrackInfo(final AudioItem audioItem, final ShoutcastInfo info)
	{
		// Task and item are cleared first, so a later cancel of the progress dialog finds nothing
		// to cancel.
		trackInfoTask = null;
		pendingTrackItem = null;
		
		if(handler != null)
		{
			// Work on the dialogs goes through the handler. Dialog 3 is removed before dialog 2 is
			// shown, and the scroll offset is reset so new info opens at the top.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(3);
					fillTrackInfo(audioItem, info);
					trackInfoScrollY = 0;
					
					// Show the track info
					showingTrackInfo = true;
					showDialog(2);
					
					isNewTrack(audioItem.uri);
				}
			});
		}
	}
	
	// Store the details shown by the track info dialog
	//------------------------------------------------------------------------------------------------
	private void fillTrackInfo(AudioItem audioItem, ShoutcastInfo info)
	{
		String shoutcast;
		
		// Real stream info (anything but the shared empty instance, compared by identity) adds the
		// song title after a blank line and a block with status, listeners, peak, maximum and
		// bitrate, one per line. Otherwise only the item's title is used.
		if(info != null && info != ShoutcastInfo.empty())
		{
			String lineWrap = System.getProperty("line.separator");
			trackInfoTitle = info.getSongTitle().length() > 0 ? audioItem.title + lineWrap + lineWrap + info.getSongTitle() : audioItem.title;
			shoutcast = new StringBuilder()
				.append(getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineWrap)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineWrap)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineWrap)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineWrap)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
		}
		else
		{
			trackInfoTitle = audioItem.title;
			shoutcast = "";
		}
		
		trackInfoShoutcast = shoutcast;
		// Artist, album and year are always blank here, so the dialog hides those sections and
		// shows only title, stream info and description.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.description;
	}
	
	private void setTimeText(String text)
	{
		// The view is looked up lazily and cached, so calls made before the controls exist do
		// nothing.
		if(elapsedView == null)
		{
			elapsedView = (TextView)findViewById(R.id.time_current);
		}
		
		if(elapsedView != null)
		{
			elapsedView.setText(text);
		}
	}

	private void setTrackTitle(String text)
	{
		// Store whatever was filled in
		statusText = text;
		
		if(titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		
		if(titleView != null)
		{
			titleView.setText(text);
		}
	}
	
	private void showConfirmDialog(String message, DialogInterface.OnClickListener yesListener,
		DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener serves both buttons and tells them apart by `which`; the cancel
		// listener covers back-press dismissal.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(yesListener).b(yesListener).setOnCancelListener(cancelListener).create().show();
	}

	private void applyThemeColor(int textColor)
	{
		// See if there's no color passed
		if(textColor == -1)
		{
			// Get the theme resource ID from toolbar_theme
			int id = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			
			if(id != 0)
			{
				// Get the text color from the theme based on the theme resource ID
				textColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, id));
				primaryColor = textColor;
			}
		}
		else
		{
			primaryColor = textColor;
		}
		
		// secondaryColor starts equal to primaryColor and is replaced by the theme's secondary
		// color when the theme exists; only primaryColor is applied to the buttons and texts
		// below.
		secondaryColor = primaryColor;
		
		int accentResId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		
		if(accentResId != 0)
		{
			Context accentColor = ThemeUtils.createThemedContext(this, accentResId);
			secondaryColor = ThemeUtils.getSecondaryColor(accentColor, primaryColor);
		}
		
		// Recolor the buttons
        ImageView play = (ImageView)findViewById(R.id.play);
        
        if(play != null)
        {
        	play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView)findViewById(R.id.pause);
        
        if(pause != null)
        {
        	pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

		// Recolor the text
		TextView trackTitle = (TextView)findViewById(R.id.track_title);

		if(trackTitle != null)
		{
			trackTitle.setTextColor(primaryColor);
		}

		TextView time = (TextView)findViewById(R.id.time_current);
		
		if(time != null)
		{
			time.setTextColor(primaryColor);
		}
		
        ImageView stop = (ImageView)findViewById(R.id.stop);
        
        if(stop != null)
        {
        	stop.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
	}
	
	private void requestPlaylistExpand()
	{
		// Create the bundle
		final Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.EXPAND", null, getApplicationContext(),
			Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.class);
		
		// Update the global playlist
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		// The manager's current playlist is replaced by one built with this screen's folder,
		// shuffle mode and owner, but without resource items; the resource ids go in the intent so
		// the manager can fill it.
		builder.assetFolder = "Shoutcastradio_1614008619_fe5a4cd8b2/radio_playlist_105";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		
		Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614008619_fe5a4cd8b2_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008619_fe5a4cd8b2_playlist.json");
		// The manager saves after expanding, which is why the expanded branch of the receiver does
		// not call savePlaylist.
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}
	
	private void refreshList()
	{
		if(recyclerView == null)
		{
			return;
		}
		
		// The adapter is created on the first call and afterwards only given the new playlist, so
		// the RecyclerView keeps a single adapter.
		if(recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, 
				R.layout.audio_list_row_shoutcastradio_1614008619_fe5a4cd8b2));
		}
		else
		{
			// Update the adapter's playlist
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			
			if(adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		
		// Restore the saved index
		restoreListPosition();
		
		// See if it's time to start playing
		if(playlist != null && audioService != null)
		{
			// Check if a track was requested
			if(autoPlayTrack >= 0)
			{
				// A requested track starts only when the service is stopped, or paused on another
				// playlist; a service paused on this playlist is left alone. autoPlayTrack is
				// cleared either way.
				boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
				
				if(audioService.isStopped() || (audioService.isPaused() && !playlistMatches))
				{
					// Start the track
					playTrack(autoPlayTrack);
				}
				
				autoPlayTrack = -1;
			}
			else
			{
				// Without any autoplay request this returns early and leaves autoPlayPending
				// unchanged.
				if(!autoPlayPending)
				{
					return;
				}
				
				boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
				
				if(audioService.isStopped() || (audioService.isPaused() && !playlistMatches))
				{
					// Start the track
					playTrack(0);
				}
			}
			
			autoPlayPending = false;
		}
	}
	
	private void restoreListPosition()
	{
		// Preferences from getPreferences(0) are private to this activity; with nothing saved, the
		// list scrolls to index 0.
		SharedPreferences prefs = getPreferences(0);
		
		if(prefs != null)
		{
			int index = prefs.getInt("listIndex", 0);
		
			if(layoutManager != null)
			{
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	private void saveListPosition()
	{
		if(layoutManager != null)
		{
			// -1 means no row is completely visible, and it is stored as 0 so restoreListPosition
			// gets a valid index.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();

			// Check if an item is actually visible
			if(index == -1)
			{
				index = 0;
			}

			SharedPreferences prefs = getPreferences(0);
			
			if(prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				
				if(editor != null)
				{
					editor.putInt("listIndex", index);
					
					// Along with the scroll index, the list's playback state name and current
					// track index are stored. commit writes synchronously before the method
					// returns.
					if(playlist != null)
					{
						String state = playlist.playbackState.name();

						editor.putString("playerState", state);
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}
	
	private boolean isTelephonyCapable()
	{
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean telephonyCapable;
		
		// A device without a TelephonyManager counts as telephony capable; otherwise any phone
		// type other than NONE does.
		telephonyCapable = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		
		return telephonyCapable;
	}
	
	private Playlist.ShuffleMode getPlaylistMode()
	{
		// Priority is the current playlist's mode, then the service's mode, then SEQUENTIAL.
		Playlist.ShuffleMode mode = null;
		
		if(mode == null)
		{
			if(playlist != null)
			{
				mode = playlist.shuffleMode;
			}
			else if(audioService != null)
			{
				mode = audioService.getShuffleMode();
			}
			else
			{
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	private SharedPreferences getAudioPreferences()
	{
		// A preferences file shared under one fixed name, holding PLAYLIST_MODE and REPEAT_MODE.
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}
	
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		// The mode is set on both this list and the service's list, since they can be different
		// objects. It is then stored by name, so mode must not be null.
		if(playlist != null)
		{
			playlist.shuffleMode = mode;
		}
		
		if(audioService != null)
        {
        	Playlist servicePlaylist = audioService.getPlaylist();
        	
        	if(servicePlaylist != null)
        	{
        		servicePlaylist.shuffleMode = mode;
        	}
        }
		
		SharedPreferences preferences = getAudioPreferences();
		
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		// The service is told directly and the local list is updated, then the mode is stored by
		// name.
		if(audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		
		if(playlist != null)
		{
			playlist.repeatMode = mode;
		}

		SharedPreferences preferences = getAudioPreferences();
		
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	private static boolean isExternalStorageMounted()
	{
		// Compares the external storage state with MEDIA_MOUNTED; any other state counts as not
		// mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
	 * and telephony for a ringtone. Each failure shows a toast naming the sound type.
	 * SetRingtoneService then gets the item, the asset folder and the type.
	 */
	private void setAsSound(int trackIndex, int soundType)
	{
		if(!isExternalStorageMounted())
		{
			String message = getString(R.string.unable_to_set_no_external_storage,
				getSoundTypeName(soundType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		
		if(playlist != null)
		{
			// Get the selected item
			AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
			
			if(audioItem != null)
			{
				if(audioItem.type.isLiveStream())
				{
					// Show an error
					String message = getString(R.string.unable_to_set_live_stream,
						getSoundTypeName(soundType));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				} else if(!isTelephonyCapable() && soundType == RingtoneManager.TYPE_RINGTONE){
					// Show an error
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Create the service intent
				Intent serviceIntent = new Intent(Shoutcastradio_1614008619_fe5a4cd8b2.this, SetRingtoneService.class);
				
				// Specify the data
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", soundType);
				
				// Start the service which will set the ringtone
				startService(serviceIntent);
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
	 * The parameters shadow the pending fields, hence the qualified assignments. The user
	 * confirms, then the system write-settings screen opens for this package under request code
	 * 50, which onActivityResult handles.
	 */
	private void requestWriteSettingsPermission(final int pendingRingtoneType, final int pendingTrackIndex)
	{
		Shoutcastradio_1614008619_fe5a4cd8b2.this.pendingRingtoneType = pendingRingtoneType;
		Shoutcastradio_1614008619_fe5a4cd8b2.this.pendingTrackIndex = pendingTrackIndex;
		
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch(which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						// Show settings to allow the app to write settings
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
						startActivityForResult(intent, 50);
						
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default:
					{
						// Cancel the operation
						Shoutcastradio_1614008619_fe5a4cd8b2.this.pendingRingtoneType = -1;
						Shoutcastradio_1614008619_fe5a4cd8b2.this.pendingTrackIndex = -1;
						
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Shoutcastradio_1614008619_fe5a4cd8b2.this.pendingRingtoneType = -1;
				Shoutcastradio_1614008619_fe5a4cd8b2.this.pendingTrackIndex = -1;
			}
		});
	}
	
	/**
	 * Only the three RingtoneManager types have a name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		int resId;
		
		switch(soundType)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				resId = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				resId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				resId = R.string.alarm_sound;
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
			} 
		}
		
		return getString(resId);
	}
	
	/**
	 * Expands the refresh item's action view when it exists; otherwise startProgressWhenReady
	 * defers it until onCreateOptionsMenu.
	 */
	private void startRefreshAnimation()
	{
		// Start the refresh animation, or defer it until the menu item exists
		if(refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Always clears the deferred flag, so a spinner requested earlier will not start after the
	 * work has finished.
	 */
	private void stopRefreshAnimation()
	{
		// Stop the refresh animation - menu item may not exist
		if(refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		
		startProgressWhenReady = false;
	}
	
	/**
	 * Asks the manager to load the saved playlist file; maxAge is passed in milliseconds, and the
	 * result arrives as a LOADED or NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008619_fe5a4cd8b2.PlaylistManager.action.LOAD",
			null, this, Shoutcastradio_1614008619_fe5a4cd8b2_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614008619_fe5a4cd8b2_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	// Checks that the cache has an existing file for the path
	//------------------------------------------------------------------------------------------------
	private boolean hasCachedFile(String path)
	{
		// Needs a connected cache service and a non-empty path; the path is resolved by the
		// service and checked on disk.
		return audioCacheService != null && path != null && path.length() > 0
			&& new File(audioCacheService.getFilePath(path)).exists();
	}
	
	private static String getEventName()
	{
		// "Radio" lowercased with "_event" appended gives "radio_event".
		String name = "Radio";
		String eventName = name.toLowerCase();
		eventName = eventName + "_event";
		
		return eventName;
	}
		
}
