/*
 * Shows a radio playlist in a RecyclerView and keeps play, pause and stop buttons, a track title
 * and a blinking elapsed-time label in step with a bound audio playback service. The playlist is
 * either built straight from resource arrays or loaded, expanded and saved as a JSON file by a
 * playlist-manager service. The manager reports back through local broadcasts that
 * PlaylistManagerReceiver handles. Playback commands go out as service intents, and state,
 * position, title and error changes come back as local broadcasts that AudioServiceReceiver
 * applies to the views. Receivers and the audio binding are set up in onStart and released in
 * onStop, so service-driven UI updates reach this screen only while it is started. A per-track
 * context menu opens info dialogs, sets a track as ringtone, notification or alarm sound behind a
 * permission flow, shares track text, and drives cache download, delete and playback actions.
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

public class Shoutcastradio_1614007403_3d3cdc5302 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

	// region Inner Classes

	/**
	 * An {@link AudioCacheService} BroadcastReceiver.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * An {@link AudioService} BroadcastReceiver.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Dispatches the playback service's broadcasts by action. Every broadcast is dropped
		 * unless the bound service is playing this screen's playlist, so playback started from
		 * another screen cannot overwrite this screen's title, time or buttons. Until the service
		 * is bound, isPlayingPlaylist is false, so all broadcasts are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			if (!Shoutcastradio_1614007403_3d3cdc5302.this.isPlayingPlaylist())
				return;

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws IllegalArgumentException if the state extra names no
				// PlaybackState constant, and NullPointerException if the extra is missing.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					// While preparing, the buttons already show the playing layout with pause
					// visible, and the seek bar and time are reset to zero so the new track does
					// not show the previous track's position.
					case Preparing:
						if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService != null)
							Shoutcastradio_1614007403_3d3cdc5302.this.setTrackTitle(Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getNowPlayingText());

						Shoutcastradio_1614007403_3d3cdc5302.this.updatePlayPauseButtons(true);

						if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkController != null && Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText != null) {
							Shoutcastradio_1614007403_3d3cdc5302.this.blinkController.start();
							Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText.setVisibility(View.VISIBLE);
						}

						if (Shoutcastradio_1614007403_3d3cdc5302.this.seekBar != null)
							Shoutcastradio_1614007403_3d3cdc5302.this.seekBar.setProgress(0);

						Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again here because onStop sets the cached
						// reference to null.
						if (Shoutcastradio_1614007403_3d3cdc5302.this.seekBar == null)
							Shoutcastradio_1614007403_3d3cdc5302.this.seekBar = (SeekBar)Shoutcastradio_1614007403_3d3cdc5302.this.findViewById(R.id.seekbar);

						if (Shoutcastradio_1614007403_3d3cdc5302.this.seekBar != null)
							Shoutcastradio_1614007403_3d3cdc5302.this.seekBar.setProgress(0);

						Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText("0:00");
						Shoutcastradio_1614007403_3d3cdc5302.this.updatePlayPauseButtons(false);

						if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkController != null && Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText != null) {
							Shoutcastradio_1614007403_3d3cdc5302.this.blinkController.start();
							Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText.setVisibility(View.VISIBLE);
						}

						// Clears the title after a stop unless it already holds the no-track
						// placeholder, so the placeholder stays while a finished song title is
						// removed.
						if (Shoutcastradio_1614007403_3d3cdc5302.this.statusText != null && !Shoutcastradio_1614007403_3d3cdc5302.this.statusText.equals(Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.no_track)))
							Shoutcastradio_1614007403_3d3cdc5302.this.setTrackTitle("");

						break;
					case Playing:
						// updatePlaybackUi re-reads the position from the service and restarts the
						// one-second progress updater, so the time label advances while playing.
						Shoutcastradio_1614007403_3d3cdc5302.this.updatePlaybackUi();
						Shoutcastradio_1614007403_3d3cdc5302.this.updatePlayPauseButtons(true);

						if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkController != null && Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText != null) {
							Shoutcastradio_1614007403_3d3cdc5302.this.blinkController.start();
							Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Pausing stops the blink timer, which leaves the time label in whichever
						// visibility its last tick set.
						Shoutcastradio_1614007403_3d3cdc5302.this.updatePlayPauseButtons(false);

						if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkController != null)
							Shoutcastradio_1614007403_3d3cdc5302.this.blinkController.stop();

						break;
					default:
						break;
				}

				// Rebinds every row so that per-row play-state indicators follow the new service
				// state. The recyclerView is assigned in onCreate and is not null-checked here.
				RecyclerView.Adapter adapter = Shoutcastradio_1614007403_3d3cdc5302.this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(intentAction)) {
				// Both branches format the same position extra, which defaults to 0. The only
				// difference is whether a seek bar exists to move as well.
				if (Shoutcastradio_1614007403_3d3cdc5302.this.seekBar != null) {
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					Shoutcastradio_1614007403_3d3cdc5302.this.seekBar.setProgress(position);
					Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

				// Missing or empty text becomes the no-track placeholder. Non-empty text is
				// blanked while the service is stopped and the title is not the placeholder, which
				// matches the clearing done for the Stopped state.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService != null && Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1614007403_3d3cdc5302.this.statusText != null && !Shoutcastradio_1614007403_3d3cdc5302.this.statusText.equals(Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.no_track)))
						nowPlayingText = "";
				} else {
					nowPlayingText = Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.no_track);
				}

				Shoutcastradio_1614007403_3d3cdc5302.this.setTrackTitle(nowPlayingText);
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(intentAction)) {

			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(intentAction)) {
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");

				// Shows the error text in the title slot. A broadcast without a message leaves the
				// current title unchanged.
				if (errorMessage != null)
					Shoutcastradio_1614007403_3d3cdc5302.this.setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Background reconciliation between the shown playlist and the cache service's records. It
	 * clears or restores each entry's downloaded flag against files on disk and mirrors the
	 * current item's play state into its cache entry. It returns a Boolean telling whether
	 * anything changed, so onPostExecute can refresh the list. doInBackground dereferences the
	 * activity field, so that field must be assigned before execute.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1614007403_3d3cdc5302 activity;

		@Override
		protected final Object doInBackground(Object[] p1) {
			Playlist playlist = activity.currentPlaylist;
			boolean changed = false;

			if (playlist != null && activity.audioCacheService != null) {
				// Both settings are read once per run, so every item in this pass is judged
				// against the same snapshot.
				boolean keepCache = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isPlayingPlaylist = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
					// When another playlist is playing, the empty item stands in for the current
					// item. Every current-item test below is also paired with isPlayingPlaylist.
					AudioItem currentItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int count = activity.currentPlaylist.size();
					// The loop re-checks isCancelled on each item, so the cancel(true) issued in
					// onStop ends a long scan early.
					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem item = activity.currentPlaylist.getItem(i);
						if (item == null)
							continue;

						String url = item.uri;
						boolean isCurrentItem = item.isSameAs(currentItem);

						if (activity.audioCacheService.contains(url)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(url);

							// The flag and state pair is reconciled with disk. If an entry is
							// flagged downloaded but caching is off or its file is gone, the flag
							// is cleared. If an entry is not flagged but its state is DOWNLOADED,
							// the flag is set when the file exists and caching is on; otherwise
							// the state falls back to NONE. For example, with keepCache false,
							// every flagged entry is unflagged.
							if (cacheItem.downloaded) {
								if (!(keepCache && activity.hasCachedFile(cacheItem.fileName))) {
									activity.audioCacheService.setDownloaded(url, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepCache && activity.hasCachedFile(cacheItem.fileName))
									activity.audioCacheService.setDownloaded(url, true);
								else
									activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);

								changed = true;
							}

							// The state is read from the entry fetched before any of the updates
							// above.
							CacheItem.CacheState state = cacheItem.state;
							// Queued entries start downloading only when auto-download is on and
							// the item is downloadable and not a live stream.
							if (autoDownload && state == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isLiveStream())
									activity.audioCacheService.download(item.uri);
							} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isPlayingPlaylist || !isCurrentItem)) {
								activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}

						// Runs even for items that have no cache entry. A playing current item
						// becomes STREAMING or PLAYING depending on isStreaming, a paused one
						// becomes PAUSED, and any other state leaves the entry untouched.
						if (isPlayingPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming())
									activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
								else
									activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);

								changed = true;
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				} else {
					// Without a bound playback service there is no current item, so only the
					// downloaded-flag reconciliation runs.
					int count = activity.currentPlaylist.size();
					for (int i = 0; i < count && !this.isCancelled(); i++) {
						AudioItem item = activity.currentPlaylist.getItem(i);
						if (item == null)
							continue;

						String url = item.uri;

						if (activity.audioCacheService.contains(url)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(url);

							if (cacheItem.downloaded) {
								if (!(keepCache && activity.hasCachedFile(cacheItem.fileName))) {
									activity.audioCacheService.setDownloaded(url, false);
									changed = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepCache && activity.hasCachedFile(cacheItem.fileName))
									activity.audioCacheService.setDownloaded(url, true);
								else
									activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);

								changed = true;
							}
						}
					}
				}
			} else if (activity.currentPlaylist != null) {
				AudioCacheService service = activity.audioCacheService;
			}

			return changed;
		}

		@Override
		protected final void onCancelled() {

		}

		@Override
		protected final void onPostExecute(Object p1) {
			Boolean changed = (Boolean)p1;
			// Nothing is redrawn when the task was cancelled or found no change. That avoids a
			// full list rebind after every sync.
			if (this.isCancelled() || !changed)
				return;

			if (activity.recyclerView == null)
				return;

			RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A {@link Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager} BroadcastReceiver.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Applies the playlist manager's results. LOADED and EXPANDED install the manager's
		 * current playlist, sync it with the service and redraw the list. NOT_LOADED starts an
		 * expansion from resources. An expansion error stops the refresh spinner.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
				// This local shadows the field of the same name and leaves that field unchanged.
				// It is true only when the service is bound and either has no playlist or already
				// holds one that isSameAs the playlist about to be replaced.
				boolean autoPlayPending = true;
				if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService == null || (Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaylist() != null && !Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist)))
					autoPlayPending = false;
				// Repeat is forced OFF. Shuffle is taken from getPlaylistMode, which still sees
				// the old currentPlaylist at this point and so carries its mode over.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1614007403_3d3cdc5302.this.getPlaylistMode();
				Playlist playlist = Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.getCurrentPlaylist();

				if (playlist != null) {
					Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist = playlist;
					Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist.repeatMode = repeatMode;
					Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist.shuffleMode = shuffleMode;
					// The playlist is synced with the service before the list redraws, so the
					// adapter receives the service's current index and playback state.
					Shoutcastradio_1614007403_3d3cdc5302.this.syncPlaylistWithService(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist);

					Shoutcastradio_1614007403_3d3cdc5302.this.refreshList();
					// Writes the freshly loaded playlist back through the manager so that the
					// stored file matches what is shown.
					Shoutcastradio_1614007403_3d3cdc5302.this.savePlaylist();

					// autoPlayPending can only be true when audioService was non-null above, so
					// this dereference follows from that check.
					if (autoPlayPending) {
						Shoutcastradio_1614007403_3d3cdc5302.this.audioService.setPlaylist(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist);
						Shoutcastradio_1614007403_3d3cdc5302.this.audioService.playerType = 3;
					}

					Shoutcastradio_1614007403_3d3cdc5302.this.updatePlaybackUi();
					// If the service is paused on this playlist, the blink started elsewhere is
					// stopped so the paused time label stays still.
					if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService != null && Shoutcastradio_1614007403_3d3cdc5302.this.isPlayingPlaylist() && Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkController != null)
							Shoutcastradio_1614007403_3d3cdc5302.this.blinkController.stop();
					}
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
				// No stored playlist was usable, so one is rebuilt from the resource arrays, and
				// the result comes back as PLAYLIST_EXPANDED.
				Shoutcastradio_1614007403_3d3cdc5302.this.expandPlaylist();
			} else {
				// Handled like LOADED except that it does not save here, because expandPlaylist
				// already asked the manager to save after expanding. The spinner is stopped even
				// when no playlist came back.
				if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
					boolean autoPlayPending = true;
					if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService == null || (Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaylist() != null && !Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist)))
						autoPlayPending = false;
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					Playlist.ShuffleMode shuffleMode = Shoutcastradio_1614007403_3d3cdc5302.this.getPlaylistMode();
					Playlist playlist = Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.getCurrentPlaylist();

					if (playlist != null) {
						Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist = playlist;
						Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist.repeatMode = repeatMode;
						Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist.shuffleMode = shuffleMode;
						Shoutcastradio_1614007403_3d3cdc5302.this.syncPlaylistWithService(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist);

						Shoutcastradio_1614007403_3d3cdc5302.this.refreshList();

						if (autoPlayPending) {
							Shoutcastradio_1614007403_3d3cdc5302.this.audioService.setPlaylist(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist);
							Shoutcastradio_1614007403_3d3cdc5302.this.audioService.playerType = 3;
						}
					}

					Shoutcastradio_1614007403_3d3cdc5302.this.stopRefreshAnimation();
				} else {
					if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {

					} else {
						if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
							String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");

							if (statusName != null) {
								// valueOf throws if the status extra names no PlaylistStatus
								// constant. Only ERROR_EXPANDING has an effect, which is to end
								// the refresh spinner.
								PlaylistStatus status = PlaylistStatus.valueOf(statusName);

								switch (status) {
									case ERROR_EXPANDING:
										Shoutcastradio_1614007403_3d3cdc5302.this.stopRefreshAnimation();
										break;
									default:
										break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * An {@link SetRingtoneService} BroadcastReceiver.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {

			} else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(intentAction)) {

			}
		}
	}

	// endregion

	// region Private Static Fields

	private static AndromoActivity.AdHelper stateHelper = new AndromoActivity.AdHelper();
	private static boolean firstRun = true;

	// endregion

	// region Protected Fields

	protected RecyclerView recyclerView;

	/**
	 * Used to scroll the list to, and read back, the first fully visible row that is persisted
	 * under "listIndex".
	 */
	protected LinearLayoutManager layoutManager;

	// endregion

	// region Private Fields

	int themeIndex = -1;
	/**
	 * Requests playback from track 0 once both the playlist and the service are ready.
	 * onServiceConnected or refreshList consumes it, and onCreate resets it to false.
	 */
	private boolean autoPlayPending;

	/**
	 * Hold the pending sound request code (1 ringtone, 2 notification, 3 alarm) and its track
	 * index across the permission dialogs and the system settings screen. A value of -1 means
	 * nothing is pending.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Track index taken from the launch intent's "AutoPlayTrack" extra on a fresh start. It takes
	 * precedence over autoPlayPending, and -1 means none.
	 */
	private int autoPlayIndex = -1;
	private Playlist currentPlaylist;
	private PlayerType playerType = PlayerType.STREAM;
	private AudioService audioService;
	private Toast toast = null;
	private int backgroundColor;
	private int iconColor = 0xdfffffff;
	private int accentColor = 0xdfffffff;
	/**
	 * serviceBound and bindRequested together keep onStart and playTrackAt from issuing a second
	 * bindService while a bind is already in progress.
	 */
	private boolean serviceBound = false;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is absent. It is compared
	 * against the placeholder and saved in instance state.
	 */
	private String statusText;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean showShareOption = true;
	private boolean showShareItem = true;

	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private boolean playlistExpandable;

	/**
	 * Records that a spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can start it once the item is available.
	 */
	private boolean refreshAnimating;

	private LocalBroadcastManager broadcastManager;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the refresh menu item is kept. It is set when the playlist can be expanded.
	 */
	private boolean needsRefresh;
	private boolean retainingInstance;
	private boolean blinkVisible = false;

	/**
	 * These views are found lazily. onStop drops seekBar and trackTitleText so that they are
	 * looked up again after a restart.
	 */
	private SeekBar seekBar;
	private TextView trackTitleText;
	private TextView currentTimeText;

	/**
	 * Created on the thread that constructs the activity. It is used to post dialog work and
	 * fallback runnables from track-info callbacks.
	 */
	private final Handler handler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	boolean showingTrackInfo;

	/**
	 * Contents of the track info dialog (id 2). onPrepareDialog reads them, and they are saved and
	 * restored across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * A uri equal to this value makes isNewHtml false, so onPrepareDialog shows empty stream info
	 * instead of starting a lookup. It is restored under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Track whose info is being fetched. It is saved as a Parcelable so that onCreate treats a
	 * recreated screen as still restoring track info.
	 */
	AudioItem gettingTrackInfo;
	TrackInfoTask trackInfoTask;

	private int displayRotation = -1;
	private PlaylistLoader infoDialog;
	private boolean cacheServiceBound;

	private AudioCacheService audioCacheService;
	private CacheSyncTask cacheSyncTask;

	private View trackInfoView;

	/**
	 * Each tick applies blinkVisible to the time label and then flips the flag, so successive
	 * ticks alternate between visible and invisible.
	 */
	private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText != null) {
				if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkVisible)
					Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText.setVisibility(View.VISIBLE);
				else
					Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText.setVisibility(View.INVISIBLE);

				Shoutcastradio_1614007403_3d3cdc5302.this.blinkVisible = !Shoutcastradio_1614007403_3d3cdc5302.this.blinkVisible;
			}
		}
	});

	// endregion

	// region Private Methods

	private ServiceConnection audioConnection = new ServiceConnection() {
		// Stores the bound service and refreshes the UI, then reconciles playlists. If the service
		// has none, it gets this one with autoplay off. If it holds the same playlist, the
		// service's instance is adopted so both sides share one current index. Otherwise the
		// service keeps its own. A pending auto-play then starts.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			Shoutcastradio_1614007403_3d3cdc5302.this.audioService = (AudioService)binder.serviceReference.get();
			Shoutcastradio_1614007403_3d3cdc5302.this.serviceBound = true;

			Shoutcastradio_1614007403_3d3cdc5302.this.updatePlaybackUi();

			if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService != null && Shoutcastradio_1614007403_3d3cdc5302.this.isPlayingPlaylist()
					&& Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				if (Shoutcastradio_1614007403_3d3cdc5302.this.blinkController != null)
					Shoutcastradio_1614007403_3d3cdc5302.this.blinkController.stop();
			}

			if (Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist == null || Shoutcastradio_1614007403_3d3cdc5302.this.audioService == null)
				return;

			Playlist audioPlaylist = Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getPlaylist();

			if (audioPlaylist == null || audioPlaylist.size() == 0) {
				Shoutcastradio_1614007403_3d3cdc5302.this.audioService.setPlaylist(Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist);
				Shoutcastradio_1614007403_3d3cdc5302.this.audioService.playerType = 3;
				Shoutcastradio_1614007403_3d3cdc5302.this.audioService.setAutoPlay(false);
			} else if (Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist.isSameAs(audioPlaylist)) {
				// Replacing the local object with the service's lets index and state changes made
				// by the service show in this screen's list.
				Shoutcastradio_1614007403_3d3cdc5302.this.currentPlaylist = audioPlaylist;
				Shoutcastradio_1614007403_3d3cdc5302.this.audioService.playerType = 3;
				Shoutcastradio_1614007403_3d3cdc5302.this.audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter)Shoutcastradio_1614007403_3d3cdc5302.this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}

			// An explicit launch index wins over the generic start at track 0. Both flags are
			// cleared so that refreshList does not start playback a second time.
			if (Shoutcastradio_1614007403_3d3cdc5302.this.autoPlayIndex >= 0) {
				Shoutcastradio_1614007403_3d3cdc5302.this.playTrackAt(Shoutcastradio_1614007403_3d3cdc5302.this.autoPlayIndex);
				Shoutcastradio_1614007403_3d3cdc5302.this.autoPlayIndex = -1;
				Shoutcastradio_1614007403_3d3cdc5302.this.autoPlayPending = false;
			} else if (Shoutcastradio_1614007403_3d3cdc5302.this.autoPlayPending) {
				Shoutcastradio_1614007403_3d3cdc5302.this.playTrackAt(0);
				Shoutcastradio_1614007403_3d3cdc5302.this.autoPlayPending = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName p1) {
			Shoutcastradio_1614007403_3d3cdc5302.this.serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder)service;
			Shoutcastradio_1614007403_3d3cdc5302.this.audioCacheService = (AudioCacheService)binder.serviceReference.get();
			Shoutcastradio_1614007403_3d3cdc5302.this.cacheServiceBound = true;

			Shoutcastradio_1614007403_3d3cdc5302.this.audioCacheService.setCurrentName("audio_cache.dat");
			Shoutcastradio_1614007403_3d3cdc5302.this.audioCacheService.mergeAndLoad("Shoutcastradio_1614007403_3d3cdc5302_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName p1) {
			Shoutcastradio_1614007403_3d3cdc5302.this.cacheServiceBound = false;
			Shoutcastradio_1614007403_3d3cdc5302.this.infoDialog = null;
		}
	};

	/**
	 * An argument of 0xffffffff means the icon color is derived from the toolbar theme; any other
	 * value is used as is. If the theme attribute resolves to 0, iconColor keeps its previous
	 * value, which starts as 0xdfffffff. The accent color is the toolbar theme's secondary color,
	 * falling back to the icon color.
	 */
	private void applyThemeColors(int iconColor) {
		if (iconColor == 0xffffffff) {
			int iconTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (iconTheme != 0)
				this.iconColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, iconTheme));
		} else {
			this.iconColor = iconColor;
		}

		this.accentColor = this.iconColor;

		int accentTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (accentTheme != 0)
			this.accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, accentTheme), this.iconColor);

		ImageView icon = (ImageView)this.findViewById(R.id.play);
		if (icon != null)
			icon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);

		icon = (ImageView)this.findViewById(R.id.pause);
		if (icon != null)
			icon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);

		TextView view = (TextView)this.findViewById(R.id.track_title);
		if (view != null)
			view.setTextColor(this.iconColor);

		view = (TextView)this.findViewById(R.id.time_current);
		if (view != null)
			view.setTextColor(this.iconColor);

		icon = (ImageView)this.findViewById(R.id.stop);
		if (icon != null)
			icon.setColorFilter(this.iconColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Records the pending request and then asks for confirmation. Accepting opens the system
	 * write-settings screen for this package with request code 50, which onActivityResult picks
	 * up. Declining or cancelling clears both pending values.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		this.pendingPermissionRequest = requestCode;
		this.pendingTrackIndex = trackIndex;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
						Shoutcastradio_1614007403_3d3cdc5302.this.startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						Shoutcastradio_1614007403_3d3cdc5302.this.pendingPermissionRequest = -1;
						Shoutcastradio_1614007403_3d3cdc5302.this.pendingTrackIndex = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Shoutcastradio_1614007403_3d3cdc5302.this.pendingPermissionRequest = -1;
				Shoutcastradio_1614007403_3d3cdc5302.this.pendingTrackIndex = -1;
			}
		};

		String message = this.getString(R.string.write_settings_permission_request);
		this.showConfirmDialog(message, listener, cancelListener);
	}

	/**
	 * The second permission step. Without storage permission it shows a rationale dialog or
	 * requests the permission directly, and the answer arrives in onRequestPermissionsResult under
	 * the same request code. If the permission is already granted, the sound is set at once.
	 * Request code 1 maps to ringtone, 2 to notification and 3 to alarm, and the pending values
	 * are cleared afterwards.
	 */
	private void requestStorageThenSet(int requestCode, int trackIndex) {
		this.pendingPermissionRequest = requestCode;
		this.pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Reads the code stored in the field when the dialog is clicked,
								// which is why it was stored before the dialog opened.
								ActivityCompat.requestPermissions(Shoutcastradio_1614007403_3d3cdc5302.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Shoutcastradio_1614007403_3d3cdc5302.this.pendingPermissionRequest);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								Shoutcastradio_1614007403_3d3cdc5302.this.pendingPermissionRequest = -1;
								Shoutcastradio_1614007403_3d3cdc5302.this.pendingTrackIndex = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Shoutcastradio_1614007403_3d3cdc5302.this.pendingPermissionRequest = -1;
						Shoutcastradio_1614007403_3d3cdc5302.this.pendingTrackIndex = -1;
					}
				};

				String message = this.getString(R.string.file_save_permission_request);
				this.showConfirmDialog(message, listener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		} else {
			switch (requestCode) {
				case 1:
					this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					this.setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}

			this.pendingPermissionRequest = -1;
			this.pendingTrackIndex = -1;
		}
	}

	/**
	 * The same click listener is passed to both builder calls, and it tells the buttons apart
	 * through its which argument. The cancel listener covers dismissal without a button.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		builder.setMessage(message);
		builder.a(listener);
		builder.b(listener);
		builder.setOnCancelListener(cancelListener);

		android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Forces the not-playing layout when the service is playing another playlist. Exactly one of
	 * the play and pause buttons is visible afterwards.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		playing = (playing && this.isPlayingPlaylist());

		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null) {
			if (playing)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}

		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null) {
			if (playing)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: title "Psalm", no artist, album "Vol 1", year "1999" gives "Psalm (Vol 1, 1999)". A
	 * shareable uri is appended after a space. Without a title only the uri is used. The result is
	 * always wrapped in the listening_to string.
	 */
	private String buildTrackDescription(AudioItem track) {
		String trackDescription = "";

		if (track != null) {
			String title = track.title;
			if (title != null && title.length() > 0) {
				String artist = track.artist;
				String album = track.album;
				String year = track.year;

				boolean showArtist = (artist != null && artist.length() > 0);
				boolean showAlbum = (album != null && album.length() > 0);
				boolean showYear = (year != null && year.length() > 0);

				if (showArtist || showAlbum || showYear) {
					String fullTitle = title + " (";
					if (showArtist) {
						fullTitle += artist;

						if (showAlbum)
							fullTitle += ", " + album;

						if (showYear)
							fullTitle += ", " + year;
					} else if (showAlbum) {
						fullTitle += album;

						if (showYear)
							fullTitle += ", " + year;
					} else if (showYear) {
						fullTitle += year;
					}

					fullTitle += ")";
					title = fullTitle;
				}

				if (track.hasShareableUri()) {
					if (title.length() > 0)
						title += " ";

					title += track.uri;
				}

				trackDescription = title;
			} else {
				String url = track.uri;

				if (url != null && url.length() > 0)
					trackDescription = track.uri;
			}
		}

		return this.getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Empty messages are ignored. One Toast instance is reused and its text is replaced for each
	 * message.
	 */
	private void showToast(String message) {
		if (message == null || message.length() == 0)
			return;

		if (this.toast == null)
			this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (this.toast != null) {
			this.toast.setText(message);
			this.toast.show();
		}
	}

	private void setTimeText(String text) {
		if (this.currentTimeText == null)
			this.currentTimeText = (TextView)this.findViewById(R.id.time_current);

		if (this.currentTimeText != null)
			this.currentTimeText.setText(text);
	}

	/**
	 * statusText is updated even when the view cannot be found, so saved state and placeholder
	 * checks still see the latest text.
	 */
	private void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;

		if (this.trackTitleText == null)
			this.trackTitleText = (TextView)this.findViewById(R.id.track_title);

		if (this.trackTitleText != null)
			this.trackTitleText.setText(trackTitle);
	}

	/**
	 * Sets the playlist cursor first, then resolves the track through the adapter and returns if
	 * there is no adapter or no item at that position. The play intent carries TRACK_INDEX.
	 */
	private void playTrackAt(int position) {
		if (this.currentPlaylist != null)
			this.currentPlaylist.setCurrentIndex(position);

		PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
		AudioItem track = (adapter != null ? (AudioItem)adapter.getItem(position) : null);
		if (track == null)
			return;

		if (this.audioService != null) {
			this.audioService.setPlaylist(this.currentPlaylist);
			this.audioService.playerType = 3;
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", position);
			this.startService(intent);

			// Dropping the cached title view makes updatePlaybackUi fetch the title from the
			// service, because it only sets the title while this reference is null.
			this.trackTitleText = null;
			// If the service is not bound yet, the same intent is used to bind, and
			// onServiceConnected then refreshes the UI.
			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
			} else {
				this.updatePlaybackUi();
			}
		}
	}

	/**
	 * Updates both the local playlist and the service's playlist, which may be the same object. It
	 * persists the mode name under "PLAYLIST_MODE" and shows the message if one is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		if (this.currentPlaylist != null)
			this.currentPlaylist.shuffleMode = mode;

		Playlist playlist = null;
		if (this.audioService != null)
			playlist = this.audioService.getPlaylist();
		if (playlist != null)
			playlist.shuffleMode = mode;

		SharedPreferences prefs = this.getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			Shoutcastradio_1614007403_3d3cdc5302.this.showToast(message);
	}

	/**
	 * The service receives the mode through its own setter, while the local playlist is set
	 * directly. The name is persisted under "REPEAT_MODE".
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.currentPlaylist != null)
			this.currentPlaylist.repeatMode = mode;

		SharedPreferences prefs = this.getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			Shoutcastradio_1614007403_3d3cdc5302.this.showToast(message);
	}

	/**
	 * Checks run in this order, each ending with a long toast: storage mounted, playlist present,
	 * index valid, not a live stream, and telephony available when a ringtone is requested. Only
	 * then is SetRingtoneService started with the item, the asset folder and the type.
	 */
	private void setTrackAsSound(int trackIndex, int ringtoneType) {
		if (!Shoutcastradio_1614007403_3d3cdc5302.isStorageMounted()) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (this.currentPlaylist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem selectedTrack = (this.currentPlaylist.isValidIndex(trackIndex) ? this.currentPlaylist.getItem(trackIndex) : null);
		if (selectedTrack == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (selectedTrack.type.isLiveStream()) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent setRingtone = new Intent(this, SetRingtoneService.class);
		setRingtone.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", selectedTrack);
		setRingtone.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.assetFolder);
		setRingtone.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		this.startService(setRingtone);
	}

	/**
	 * Returns "radio_event": the lowercased component name followed by a suffix.
	 */
	private static String getEventName() {
		String componentName = "Radio";
		return componentName.toLowerCase() + "_event";
	}

	/**
	 * When the refresh item exists, its action view is expanded at once and no retry is recorded.
	 * Otherwise refreshAnimating stays true so that onCreateOptionsMenu can start the spinner
	 * later.
	 */
	private void startRefreshAnimation() {
		boolean animate = true;

		if (this.refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
			animate = false;
		}

		this.refreshAnimating = animate;
	}

	private void stopRefreshAnimation() {
		if (this.refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);

		this.refreshAnimating = false;
	}

	/**
	 * Maps the RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return this.getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return this.getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return this.getString(R.string.alarm_sound);
		}

		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Does nothing unless the bound service is playing this playlist. A position of -1 means none
	 * is known and shows "0:00".
	 */
	private void updatePlaybackUi() {
		int position;

		if (this.audioService == null || !this.isPlayingPlaylist())
			return;

		if (this.audioService.hasCurrentTrack()) {
			if (this.trackTitleText == null)
				this.setTrackTitle(this.audioService.getNowPlayingText());

			position = this.audioService.getCurrentPosition();
			if (position != -1)
				this.setTimeText(TimeFormatter.format(position));
			else
				this.setTimeText("0:00");

			if (this.audioService.isPlaying()) {
				if (this.currentTimeText != null) {
					// Removing any pending copy before posting keeps a single one-second update
					// chain running on the time label.
					this.currentTimeText.removeCallbacks(this.progressUpdater);
					this.currentTimeText.postDelayed(this.progressUpdater, 1000);
				}
			}
		} else {
			this.setTimeText("0:00");
		}

		this.updatePlayPauseButtons(this.audioService.isPlaying());
	}

	/**
	 * The playlist shell, with its asset folder, modes and owner class, is published to the
	 * manager's static slot before the service starts. The intent carries only resource ids and
	 * the file name. SAVE_AFTER_EXPANDING makes the manager write the result, and the spinner runs
	 * until EXPANDED or an expansion error arrives.
	 */
	private void expandPlaylist() {
		Intent expand = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614007403_3d3cdc5302/radio_playlist_80";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = this.getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = this.getClass().getName();
		Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.setCurrentPlaylist(builder.build());

		expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614007403_3d3cdc5302_track_files);
		expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614007403_3d3cdc5302_track_titles);
		expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614007403_3d3cdc5302_track_descriptions);
		expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614007403_3d3cdc5302_track_types);
		expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007403_3d3cdc5302_playlist.json");
		expand.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		this.startService(expand);
		this.startRefreshAnimation();
	}

	private void savePlaylist() {
		Intent save = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.class);
		save.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007403_3d3cdc5302_playlist.json");

		// The intent carries only the file name, so the playlist to save is handed over through
		// the manager's static slot before the start.
		Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.setCurrentPlaylist(this.currentPlaylist);
		this.startService(save);
	}

	/**
	 * maxAge is in milliseconds. onCreate and onRestart pass 24 hours, which is 86,400,000, and
	 * onCreate passes 0 while track info is being restored.
	 */
	private void loadPlaylist(long maxAge) {
		Intent load = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.class);
		load.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007403_3d3cdc5302_playlist.json");
		load.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		this.startService(load);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * saved scroll position. Auto-play runs only when the service is stopped, or paused on another
	 * playlist. For example, if it is paused on this playlist, the request is dropped and the
	 * flags are cleared without playing.
	 */
	private void refreshList() {
		if (this.recyclerView == null)
			return;

		if (this.recyclerView.getAdapter() == null)
			this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, R.layout.audio_list_row_shoutcastradio_1614007403_3d3cdc5302));
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(this.currentPlaylist);
		}

		this.restoreListPosition();

		if (this.currentPlaylist != null && this.audioService != null) {
			// An explicit index is consumed whether or not playback starts.
			if (this.autoPlayIndex >= 0) {
				boolean isPlayingPlaylist = (this.currentPlaylist.isSameAs(this.audioService.getPlaylist()));
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !isPlayingPlaylist))
					this.playTrackAt(this.autoPlayIndex);

				this.autoPlayIndex = -1;
			} else if (!this.autoPlayPending) {
				return;
			} else {
				boolean isPlayingPlaylist = (this.currentPlaylist.isSameAs(this.audioService.getPlaylist()));
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !isPlayingPlaylist))
					this.playTrackAt(0);
			}

			this.autoPlayPending = false;
		}
	}

	private SharedPreferences getPlayerPrefs() {
		return this.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Falls back in this order: the current playlist's mode, then the service's mode, then
	 * SEQUENTIAL. The persisted PLAYLIST_MODE value is not read here.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		Playlist.ShuffleMode shuffleMode = null;

		if (shuffleMode == null) {
			if (this.currentPlaylist != null)
				shuffleMode = this.currentPlaylist.shuffleMode;
			else if (this.audioService != null)
				shuffleMode = this.audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return shuffleMode;
	}

	private void restoreListPosition() {
		// Uses this activity's own preferences file rather than the shared player preferences. A
		// missing key scrolls to row 0.
		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);

		if (settings != null) {
			int startingPosition = settings.getInt("listIndex", 0);

			if (this.layoutManager != null)
				this.layoutManager.scrollToPosition(startingPosition);
		}
	}

	/**
	 * Stores the first fully visible row, with NO_POSITION stored as 0. When a playlist exists it
	 * also stores its playback state name, which must be non-null, and its current index.
	 */
	private void saveListPosition() {
		if (this.layoutManager != null) {
			int currentPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (currentPosition == RecyclerView.NO_POSITION)
				currentPosition = 0;

			SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt("listIndex", currentPosition);

					if (this.currentPlaylist != null) {
						editor.putString("playerState", this.currentPlaylist.playbackState.name());
						editor.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	private boolean isPlayingPlaylist() {
		return (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSameAs(this.audioService.getPlaylist()));
	}

	/**
	 * Before Android M, writing system settings is granted at install, so no runtime check is
	 * needed.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	/**
	 * Returns true for any non-null uri that differs from lastBadHtml, and false for null.
	 */
	private boolean isNewHtml(String html) {
		return (html != null && !html.equals(this.lastBadHtml));
	}

	/**
	 * The cache service resolves the stored file name to a full path. An empty name, or an unbound
	 * service, counts as no file.
	 */
	private boolean hasCachedFile(String path) {
		return (this.audioCacheService != null && path != null && path.length() > 0 && new File(this.audioCacheService.getFilePath(path)).exists());
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE, as on a
	 * Wi-Fi-only device, returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state));
	}

	/**
	 * If the service holds a playlist that is not equal to this one but isSameAs the given one,
	 * the current index is recovered and the service's playback state is copied over. A different
	 * playlist makes this return without replacing it. Otherwise the given playlist is handed to
	 * the service, including when the service had none.
	 */
	private void syncPlaylistWithService(Playlist playlist) {
		if (this.audioService == null || playlist == null)
			return;

		Playlist audioPlaylist = this.audioService.getPlaylist();

		if (audioPlaylist != null) {
			Playlist.ensureInitialized();

			if (!audioPlaylist.isEqualTo(this.currentPlaylist)) {
				if (!audioPlaylist.isSameAs(playlist))
					return;

				int pos = audioPlaylist.getCurrentIndex();

				// The service playlist's index is trusted only if it points at the service's
				// current item. Otherwise the item is searched by identity and then by uri.
				// Example: index 5 holds another item and the current item sits at 7, so 7 is
				// used.
				if (pos == -1 || !AudioItem.areSame(audioPlaylist.getItem(pos), this.audioService.getCurrentItem())) {
					AudioItem audioItem = this.audioService.getCurrentItem();

					if (audioItem != null) {
						pos = playlist.indexOf(audioItem);

						if (pos == -1)
							pos = playlist.indexOfUri(audioItem.uri);
					} else {
						pos = -1;
					}
				}

				if (playlist.isValidIndex(pos))
					playlist.setCurrentIndex(pos);
			}

			playlist.playbackState = this.audioService.getPlaybackState();
		}

		this.audioService.setPlaylist(playlist);
		this.audioService.playerType = 3;
	}

	/**
	 * Static entry point that lets the stream-info listener class reach the private showTrackInfo.
	 */
	static void showStreamInfo(Shoutcastradio_1614007403_3d3cdc5302 activity, AudioItem track, ShoutcastInfo metadata) {
		activity.showTrackInfo(track, metadata);
	}

	/**
	 * Clears the task references and then, on the handler's thread, closes the progress dialog (id
	 * 3), fills the dialog fields and opens the info dialog (id 2). For streams the artist, album
	 * and year sections are blanked, so onPrepareDialog hides them.
	 */
	private void showTrackInfo(AudioItem track, ShoutcastInfo metadata) {
		final ShoutcastInfo info = metadata;
		final AudioItem item = track;

		this.trackInfoTask = null;
		this.gettingTrackInfo = null;

		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					Shoutcastradio_1614007403_3d3cdc5302.this.removeDialog(3);

					String lineSeparator = System.getProperty("line.separator");

					// Metadata is shown only when it is present and is not the shared empty
					// instance. A song title is appended below the station title after a blank
					// line.
					if (info != null && info != ShoutcastInfo.empty()) {
						if (info.getSongTitle().length() > 0)
							Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
						else
							Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoTitle = item.title;

						// A non-zero streamStatus counts as online. Listener counts and bitrate
						// follow, one per line.
						Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoShoutcast = Shoutcastradio_1614007403_3d3cdc5302.this.getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
								lineSeparator +
								Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) +
								lineSeparator +
								Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.metadata_peak_listeners, info.peakListeners) +
								lineSeparator +
								Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.metadata_max_listeners, info.maxListeners) +
								lineSeparator +
								Shoutcastradio_1614007403_3d3cdc5302.this.getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoTitle = item.title;
						Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoShoutcast = "";
					}

					Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoArtist = "";
					Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoAlbum = "";
					Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoYear = "";
					Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoDescription = item.description;

					Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoScrollY = 0;
					Shoutcastradio_1614007403_3d3cdc5302.this.showingTrackInfo = true;
					Shoutcastradio_1614007403_3d3cdc5302.this.showDialog(2);

					Shoutcastradio_1614007403_3d3cdc5302.this.isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Re-reads the position every second and reschedules itself only while the service is playing,
	 * so a pause or stop ends the chain. The chain is posted on the seek bar when one exists and
	 * on the time label otherwise.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService != null) {
				if (Shoutcastradio_1614007403_3d3cdc5302.this.seekBar != null) {
					int position = Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getCurrentPosition();

					if (position != -1) {
						Shoutcastradio_1614007403_3d3cdc5302.this.seekBar.setProgress(position);
						Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText(TimeFormatter.format(position));
					} else {
						Shoutcastradio_1614007403_3d3cdc5302.this.seekBar.setProgress(position);
						Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText("0:00");
					}

					if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService.isPlaying())
						Shoutcastradio_1614007403_3d3cdc5302.this.seekBar.postDelayed(this, 1000);
				} else {
					int position = Shoutcastradio_1614007403_3d3cdc5302.this.audioService.getCurrentPosition();

					if (position != -1)
						Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText(TimeFormatter.format(position));
					else
						Shoutcastradio_1614007403_3d3cdc5302.this.setTimeText("0:00");

					if (Shoutcastradio_1614007403_3d3cdc5302.this.audioService.isPlaying())
						Shoutcastradio_1614007403_3d3cdc5302.this.currentTimeText.postDelayed(this, 1000);
				}
			}
		}
	};

	// endregion

	// region Protected Methods

	@Override
	protected final void applyToolbarColors(int screenColor, int overlayColor) {
		// 0xffffffff means the control bar keeps its current background. The overlay color goes on
		// to applyThemeColors, where the same value means the color is taken from the theme.
		if (screenColor != 0xffffffff) {
			this.backgroundColor = screenColor;

			LinearLayout controls = (LinearLayout)this.findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(this.backgroundColor);
		}

		this.applyThemeColors(overlayColor);
	}

	@Override
	protected final String getActivityTypeName() {
		return "Radio";
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);
	}

	@Override
	protected final boolean shouldShowAds() {
		return stateHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.audio_main);
	}

	// endregion

	// region Public Methods

	@Override
	public final String[] getActivityClassNames() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void onTrackClick(int position) {
		// Negative positions are ignored, for example RecyclerView.NO_POSITION (-1) from a row
		// that is no longer bound.
		if (position < 0)
			return;

		this.playTrackAt(position);
		Shoutcastradio_1614007403_3d3cdc5302.getEventName();
		this.getString(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);
	}

	@Override
	public void onClick(View view) {
		if (view == null)
			return;

		final int id = view.getId();

		// Play pushes this playlist to the service and plays its current index, or 0 without a
		// playlist. Pause and stop need a bound service and are otherwise ignored.
		if (id == R.id.play) {
			if (this.audioService == null)
				return;

			this.audioService.setPlaylist(this.currentPlaylist);
			this.audioService.playerType = 3;
			Intent play = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			int currentTrack = 0;
			if (this.currentPlaylist != null)
				currentTrack = this.currentPlaylist.getCurrentIndex();
			play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", currentTrack);
			play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			this.startService(play);

			Shoutcastradio_1614007403_3d3cdc5302.getEventName();
			this.getString(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);
		} else if (id == R.id.pause) {
			if (this.audioService == null)
				return;

			Intent pause = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
			this.startService(pause);
		} else if (id == R.id.stop) {
			if (this.audioService == null)
				return;

			Intent stop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
			this.startService(stop);
		} else if (id == R.id.prev) {
			// Previous and next go through the service only when it is playing this playlist.
			// Otherwise only the local cursor moves and the rows are redrawn to show it.
			if (this.isPlayingPlaylist()) {
				Intent prev = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
				this.startService(prev);
			} else if (this.currentPlaylist != null) {
				this.currentPlaylist.moveToPrevious();

				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (this.isPlayingPlaylist()) {
				Intent next = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
				this.startService(next);
			} else if (this.currentPlaylist != null) {
				this.currentPlaylist.moveToNext(Playlist.AdvanceReason.MANUAL);

				RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			Playlist.ShuffleMode shuffleMode = this.getPlaylistMode();

			// The shuffle toggle switches SEQUENTIAL to SHUFFLE and any other mode to SEQUENTIAL.
			if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
				String message = this.getString(R.string.audio_shuffle_is_on);
				this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, message);
			} else {
				String message = this.getString(R.string.audio_shuffle_is_off);
				this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, message);
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode newMode;
			Playlist.RepeatMode repeatMode = this.currentPlaylist != null ? this.currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;

			// The repeat mode cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no
			// playlist, the cycle starts from OFF.
			switch (repeatMode) {
				case OFF:
					newMode = Playlist.RepeatMode.ONE_TRACK;
					String message = this.getString(R.string.repeating_current_song);
					this.setRepeatMode(newMode, message);
					break;
				case ONE_TRACK:
					newMode = Playlist.RepeatMode.ALL_TRACKS;
					message = this.getString(R.string.repeating_all_songs);
					this.setRepeatMode(newMode, message);
					break;
				case ALL_TRACKS:
					newMode = Playlist.RepeatMode.OFF;
					message = this.getString(R.string.repeat_is_off);
					this.setRepeatMode(newMode, message);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Creates the Activity.
	 *
	 * @param savedInstanceState {@link Bundle}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires up the controls and list, restores dialog and refresh state, and then obtains a
		// playlist. If the manager is not already loading, an expandable playlist is loaded from
		// its saved file and any other playlist is built from resources at once. A load in
		// progress reports back through PlaylistManagerReceiver.
		super.onCreate(savedInstanceState);

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.setActivityTitle(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);

		ViewStub playbackStates = (ViewStub)this.findViewById(R.id.music_controls);
		if (playbackStates != null) {
			playbackStates.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the id the inflated controls layout declares for itself. If inflation
			// yields nothing, the stub is hidden.
			playbackStates.setInflatedId(View.NO_ID);
			View inflated = playbackStates.inflate();
			if (inflated == null)
				playbackStates.setVisibility(View.GONE);
		}

		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);

		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);

		if (this.stopButton == null)
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		if (this.stopButton != null)
			this.stopButton.setOnClickListener(this);

		this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		if (this.themeIndex == -1)
			this.themeIndex = TrackLabels.getDefaultIndex(this);

		boolean restoringTrackInfo;

		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = restoringTrackInfo;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// An info fetch that was in progress counts as restoring, so the playlist load below
			// skips the age limit.
			if (this.gettingTrackInfo != null)
				restoringTrackInfo = true;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				setTrackTitle(this.statusText);

			this.refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		Intent intent = this.getIntent();
		// The auto-play index is read only on a fresh launch, so recreating the screen after a
		// rotation does not restart playback.
		if (intent != null && savedInstanceState == null) {
			this.autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		this.autoPlayPending = false;
		if (!Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_types, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_files);

			if (this.playlistExpandable) {
				this.needsRefresh = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int before it is widened to long.
				// A max age of 0 applies while track info is shown or being restored.
				long maxAgeMillisecs = 24 * 60 * 60 * 1000;

				if (this.showingTrackInfo || restoringTrackInfo)
					maxAgeMillisecs = 0;

				loadPlaylist(maxAgeMillisecs);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614007403_3d3cdc5302/radio_playlist_80";
				Playlist.PlaylistBuilder resourceBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_files, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_titles, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_descriptions, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = this.getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = this.getClass().getName();

				this.currentPlaylist = resourceBuilder.build();
				this.refreshList();
			}
		} else {
			// A load already in progress delivers its playlist through the receiver. Here only the
			// flags are set on a fresh start, and the spinner starts if an expansion is running.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_types, R.array.Shoutcastradio_1614007403_3d3cdc5302_track_files);
				this.needsRefresh = this.playlistExpandable;
			}

			if (Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.isExpanding(this))
				this.startRefreshAnimation();
		}

		// Makes the hardware volume keys control the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();

		// The sentinel value makes the icon colors come from the toolbar theme.
		this.applyThemeColors(0xffffffff);
	}

	@Override
	public final void loadAds() {
		super.loadAds();

		AdLoader.loadBannerAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);

				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.a();
				builder.setView(this.trackInfoView);
				builder.a(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Shoutcastradio_1614007403_3d3cdc5302.this.showingTrackInfo = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Shoutcastradio_1614007403_3d3cdc5302.this.showingTrackInfo = false;
					}
				});
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoTask != null) {
							Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoTask.cancel(true);
							Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoTask = null;
							Shoutcastradio_1614007403_3d3cdc5302.this.gettingTrackInfo = null;

							Shoutcastradio_1614007403_3d3cdc5302.this.removeDialog(3);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// region Setup share action

		if (this.showShareItem) {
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

		// endregion

		// region Setup refresh action

		if (this.needsRefresh) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.refreshAnimating)
				this.startRefreshAnimation();
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// endregion

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu contextMenu, int trackIndex) {
		if (this.currentPlaylist == null || !this.currentPlaylist.isValidIndex(trackIndex))
			return;

		AudioItem track = this.currentPlaylist.getItem(trackIndex);

		if (track != null) {
			contextMenu.setHeaderTitle(track.title);
			contextMenu.add(6, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
		} else {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (this.ringtoneEnabled && this.hasTelephony())
			contextMenu.add(1, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);

		if (this.notificationSoundEnabled)
			contextMenu.add(2, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);

		if (this.alarmSoundEnabled)
			contextMenu.add(3, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);

		if (this.showShareOption)
			contextMenu.add(4, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
	}

	@Override
	public void onDestroy() {
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.gettingTrackInfo = null;
		this.audioService = null;
		if (this.blinkController != null) {
			this.blinkController.stop();
		}

		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			boolean handled = false;
			int groupId = item.getGroupId();

			switch (groupId) {
				case 6:
					if (this.currentPlaylist != null) {
						final AudioItem itemTrack = this.currentPlaylist.getItem(menuItemIndex);
						if (itemTrack != null) {
							// Showing dialog 3 triggers onPrepareDialog, which starts the fetch
							// for the stored track.
							gettingTrackInfo = itemTrack;
							showDialog(3);
						}
					}

					handled = true;
					break;
				case 1:
					// Setting a sound checks write-settings permission first and storage
					// permission second, carrying the group id as the request code.
					if (this.ringtoneEnabled) {
						if (this.canWriteSettings())
							requestStorageThenSet(1, menuItemIndex);
						else
							requestWriteSettingsPermission(1, menuItemIndex);
					}

					handled = true;
					break;
				case 2:
					if (this.notificationSoundEnabled) {
						if (this.canWriteSettings())
							requestStorageThenSet(2, menuItemIndex);
						else
							requestWriteSettingsPermission(2, menuItemIndex);
					}

					handled = true;
					break;
				case 3:
					if (this.alarmSoundEnabled) {
						if (this.canWriteSettings())
							requestStorageThenSet(3, menuItemIndex);
						else
							requestWriteSettingsPermission(3, menuItemIndex);
					}

					handled = true;
					break;
				case 4:
					if (this.showShareOption) {
						String shareText = "";
						Intent share = null;

						if (this.currentPlaylist != null) {
							AudioItem shareTrack = this.currentPlaylist.getItem(menuItemIndex);

							if (shareTrack != null) {
								shareText = this.buildTrackDescription(shareTrack);
								if (shareText.length() == 0)
									shareText = this.getString(R.string.listening_to, TrackLabels.getLabel(this, this.themeIndex));

								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (share != null)
							this.startActivity(share);
					}

					handled = true;
					break;
				// Download-then-play. A play intent for this track and a pending load-playlist
				// intent are wrapped as PendingIntents and handed over with the download, either
				// directly when the cache service is bound or in a DOWNLOAD intent. Both
				// PendingIntents take request codes from IdGenerator.next().
				case 11:
					if (this.currentPlaylist != null) {
						final AudioItem selectedTrack = this.currentPlaylist.getItem(menuItemIndex);
						if (selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.type.isLiveStream()) {
							int requestCode = IdGenerator.next();
							Playlist playlist = this.currentPlaylist;
							String description = selectedTrack.title;

							Intent autoPlay = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
							autoPlay.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", menuItemIndex);
							autoPlay.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
							if (playlist != null)
								autoPlay.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", playlist.id);
							autoPlay.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.getActionPrefix());
							if (description != null && !description.isEmpty())
								autoPlay.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", description);

							Intent loadPlaylist = Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614007403_3d3cdc5302_playlist.json");
							PendingIntent loadPlaylistIntent = PendingIntent.getService(this, IdGenerator.next(), loadPlaylist, 0);
							autoPlay.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);

							PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, autoPlay, 0);
							if (autoPlayIntent != null) {
								if (this.audioCacheService != null) {
									this.audioCacheService.startDownload(selectedTrack.uri, false, true, autoPlayIntent);
								} else {
									Intent download = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedTrack.uri);
									download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
									download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);
									this.startService(download);
								}

								Shoutcastradio_1614007403_3d3cdc5302.getEventName();
								this.getString(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}

					handled = true;
					break;
				// Download only. It is skipped for live streams and non-downloadable items, and it
				// is sent by intent when the cache service is not bound.
				case 12:
					if (this.currentPlaylist != null) {
						final AudioItem selectedTrack = this.currentPlaylist.getItem(menuItemIndex);
						if (selectedTrack != null && selectedTrack.isDownloadable() && !selectedTrack.type.isLiveStream()) {

							if (this.audioCacheService == null) {
								Intent download = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selectedTrack.uri);
								download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
								this.startService(download);
							} else {
								this.audioCacheService.download(selectedTrack.uri);
							}
						}
					}

					handled = true;
					break;
				case 13:
					// Cancelling a download needs a bound cache service; otherwise nothing
					// happens.
					if (this.currentPlaylist != null && this.audioCacheService != null) {
						AudioItem audioItem = this.currentPlaylist.getItem(menuItemIndex);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.uri);
						}
					}

					handled = true;
					break;
				case 14:
				case 15:
					this.playTrackAt(menuItemIndex);

					Shoutcastradio_1614007403_3d3cdc5302.getEventName();
					this.getString(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);

					handled = true;
					break;
				case 16:
					// Pause (16) and stop (17) act only when the chosen row is the current track
					// of the playlist the service is playing.
					if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSameAs(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(menuItemIndex)) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(intent);
					}

					handled = true;
					break;
				case 17:
					if (this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSameAs(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(menuItemIndex)) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(intent);
					}

					handled = true;
					break;
				case 18:
					// Resets the saved progress to 0. If the row is the one playing, playback is
					// also stopped. Rows are redrawn only when something changed.
					if (this.audioService != null && this.currentPlaylist != null) {
						boolean changed = false;

						if (this.currentPlaylist.isSameAs(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(menuItemIndex)) {
							this.audioService.playerType = 3;
							this.audioService.setAutoPlay(false);
							this.audioService.stopPlayback();

							if (this.audioCacheService != null)
								this.audioCacheService.setProgress(this.currentPlaylist.getItemUri(menuItemIndex), 0);
							changed = true;
						} else {
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.currentPlaylist.getItemUri(menuItemIndex), 0);
								changed = true;
							}
						}

						if (changed) {
							RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}

					handled = true;
					break;
				case 19:
					// Delete goes by intent when the cache service is not bound.
					if (this.currentPlaylist != null) {
						final AudioItem audioItem = this.currentPlaylist.getItem(menuItemIndex);
						if (audioItem != null) {
							if (this.audioCacheService == null) {
								Intent remove = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								remove.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
								this.startService(remove);
							} else {
								this.audioCacheService.delete(audioItem.uri);
							}
						}
					}

					handled = true;
					break;
			}

			return (handled || super.onContextItemSelected(item));
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
					textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : this.getString(R.string.track_has_no_title));

				View divider = this.trackInfoView.findViewById(R.id.artist_heading);
				View hr = this.trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (divider != null)
						divider.setVisibility(View.VISIBLE);
					if (hr != null)
						hr.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null)
						divider.setVisibility(View.GONE);
					if (hr != null)
						hr.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				divider = this.trackInfoView.findViewById(R.id.album_heading);
				hr = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (divider != null)
						divider.setVisibility(View.VISIBLE);
					if (hr != null)
						hr.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null)
						divider.setVisibility(View.GONE);
					if (hr != null)
						hr.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				divider = this.trackInfoView.findViewById(R.id.year_heading);
				hr = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (divider != null)
						divider.setVisibility(View.VISIBLE);
					if (hr != null)
						hr.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null)
						divider.setVisibility(View.GONE);
					if (hr != null)
						hr.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				divider = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				hr = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (divider != null)
						divider.setVisibility(View.VISIBLE);
					if (hr != null)
						hr.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null)
						divider.setVisibility(View.GONE);
					if (hr != null)
						hr.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				divider = this.trackInfoView.findViewById(R.id.description_heading);
				hr = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (divider != null)
						divider.setVisibility(View.VISIBLE);
					if (hr != null)
						hr.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Scrolling is posted so it runs after layout, restoring the offset saved
						// in onSaveInstanceState. The method returns once the description is
						// shown.
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, Shoutcastradio_1614007403_3d3cdc5302.this.trackInfoScrollY);
								}
							});
						}

						return;
					}
				} else {
					if (divider != null)
						divider.setVisibility(View.GONE);
					if (hr != null)
						hr.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// For dialog 3: a live stream starts a stream-info lookup if its uri is new and
			// otherwise shows empty info. An asset is read from the playlist's asset folder.
			// Anything else is fetched remotely. Without a track, a failure toast is posted.
			final AudioItem track = this.gettingTrackInfo;

			if (track != null) {
				if (track.type.isLiveStream()) {
					if (this.isNewHtml(track.uri)) {
						this.gettingTrackInfo = track;
						Shoutcastradio_1614007403_3d3cdc5302_StreamInfoListener listener = new Shoutcastradio_1614007403_3d3cdc5302_StreamInfoListener(this, track);
						StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
						this.trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { track.uri });
					} else {
						this.showTrackInfo(track, ShoutcastInfo.empty());
					}
					return;
				}

				this.gettingTrackInfo = track;
				Shoutcastradio_1614007403_3d3cdc5302_TrackInfoReceiver listener = new Shoutcastradio_1614007403_3d3cdc5302_TrackInfoReceiver(this, track);

				if (track.isAsset()) {
					AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
					this.trackInfoTask = assetInfoTask;
					try {
						String path = track.uri;
						// The asset path is the folder and the uri joined with a slash, for
						// example "folder/track.mp3". An empty folder leaves the uri as it is.
						String folder = this.currentPlaylist != null ? this.currentPlaylist.assetFolder : "Shoutcastradio_1614007403_3d3cdc5302/radio_playlist_80";
						if (folder != null && !"".equals(folder))
							path = folder + "/" + path;
						AssetFileDescriptor idDescriptor = this.getAssets().openFd(path);
						assetInfoTask.execute(new AssetFileDescriptor[] { idDescriptor });
					} catch (IOException e) {
						e.printStackTrace();

						this.trackInfoTask = null;
						this.gettingTrackInfo = null;

						if (this.handler != null)
							this.handler.post(new Shoutcastradio_1614007403_3d3cdc5302_TrackInfoWithoutTags(this, track));
					}
					return;
				}

				RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
				this.trackInfoTask = remoteInfoTask;
				remoteInfoTask.execute(new String[] { track.uri });
			} else if (this.handler != null) {
				this.handler.post(new Shoutcastradio_1614007403_3d3cdc5302_TrackInfoFailedToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		Playlist.RepeatMode repeatMode;
		Playlist.ShuffleMode shuffleMode;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so refreshList can restore it
				// when the new playlist arrives.
				this.saveListPosition();
				this.expandPlaylist();

				Shoutcastradio_1614007403_3d3cdc5302.getEventName();
				this.getString(R.string.Shoutcastradio_1614007403_3d3cdc5302_activity_title);

				handled = true;
				break;
			case R.id.repeat_mode_all:
				if (this.currentPlaylist != null) {
					repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					this.setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (this.currentPlaylist != null) {
					repeatMode = Playlist.RepeatMode.OFF;
					this.setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.currentPlaylist != null) {
					repeatMode = Playlist.RepeatMode.ONE_TRACK;
					this.setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.share:
				// Prefers the service's now-playing text, unless it is the placeholder, plus a
				// shareable uri. Otherwise it describes the playlist's current item. If both yield
				// nothing, a generic label is shared.
				String shareText = "";
				if (this.audioService != null && this.audioService.hasCurrentTrack()) {
					String title = this.audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track)))
						shareText = this.getString(R.string.listening_to, title);

					AudioItem audioItem = this.audioService.getCurrentItem();
					if (audioItem != null && audioItem.hasShareableUri()) {
						if (shareText.length() > 0)
							shareText += " ";

						shareText += audioItem.uri;
					}
				} else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
					AudioItem audioItem = this.currentPlaylist.getCurrentItem();
					shareText = this.buildTrackDescription(audioItem);
				}

				if (shareText.length() == 0)
					shareText = this.getString(R.string.listening_to, TrackLabels.getLabel(this, this.themeIndex));

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareText);
				this.startActivity(share);

				handled = true;
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				this.setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_on:
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				this.setShuffleMode(shuffleMode, null);
				break;
			case R.id.stop:
				if (this.audioService != null) {
					Intent stop = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(stop);
				}

				handled = true;
				break;
		}

		return (handled || super.onOptionsItemSelected(item));
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the list position on every pause, because onPause is the last callback that is
		// sure to run.
		this.saveListPosition();
		this.retainingInstance = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 to 3 set the sound for the stored track only if the first result is granted.
		// Every other code goes to the base class. The pending values are cleared whatever the
		// outcome.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					this.setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		this.pendingPermissionRequest = -1;
		this.pendingTrackIndex = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// The result code is not used. The permission is checked again directly, and if it is
		// granted the storage step continues with the stored request.
		if (requestCode == 50) {
			if (this.canWriteSettings()) {
				if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1)
					this.requestStorageThenSet(this.pendingPermissionRequest, this.pendingTrackIndex);
			} else {
				this.pendingPermissionRequest = -1;
				this.pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For expandable playlists, the stored status decides what happens: EXPANDED expands
		// again, and SAVED reloads the file with a 24-hour age limit.
		if (this.playlistExpandable) {
			AdLoader.refresh();

			PlaylistStatus playlistStatus = Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.loadStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAgeMillisecs = 24 * 60 * 60 * 1000;
				this.loadPlaylist(maxAgeMillisecs);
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
		this.retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (this.gettingTrackInfo != null)
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);

		savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		if (this.showingTrackInfo && this.trackInfoView != null) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshAnimating);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needsRefresh);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		savedInstanceState.putString("StatusText", this.statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.playerType = PodcastPreferences.getPlayerType(this);

		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent audio = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			audio.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			this.bindService(audio, this.audioConnection, BIND_AUTO_CREATE);
		}

		if (this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioReceiver = new Shoutcastradio_1614007403_3d3cdc5302.AudioServiceReceiver();
			if (this.audioReceiver != null)
				this.broadcastManager.registerReceiver(this.audioReceiver, filter);
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter ringtone = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			ringtone.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			ringtone.addCategory(Intent.CATEGORY_DEFAULT);

			this.ringtoneReceiver = new Shoutcastradio_1614007403_3d3cdc5302.SetRingtoneReceiver();
			if (this.ringtoneReceiver != null)
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtone);
		}

		if (this.playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007403_3d3cdc5302.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistReceiver = new Shoutcastradio_1614007403_3d3cdc5302.PlaylistManagerReceiver();
			if (this.playlistReceiver != null)
				this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
		}

		this.updatePlaybackUi();
	}

	@Override
	protected void onUserLeaveHint() {

	}

	@Override
	public void onStop() {
		super.onStop();

		if (this.playlistExpandable && !Shoutcastradio_1614007403_3d3cdc5302_PlaylistManager.isSaving(this))
			this.savePlaylist();

		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		if (this.serviceBound) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}

		if (this.audioReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		if (this.currentTimeText != null) {
			this.currentTimeText.removeCallbacks(this.progressUpdater);
		}

		this.trackTitleText = null;
		this.seekBar = null;

		this.stopRefreshAnimation();
	}

	// endregion
}
