/*
 * Runs a radio playlist screen that lists tracks in a RecyclerView and drives playback by binding
 * to AudioService and sending it play, pause, stop, previous and next intents. The playlist comes
 * either from the playlist manager service, which loads, expands or saves it and replies with
 * local broadcasts, or straight from resource arrays in onCreate. AudioService broadcasts update
 * the title, time, seek bar, blinking pause indicator and play buttons, but only while the service
 * plays this playlist. onStart binds and registers receivers, onStop saves, unbinds and
 * unregisters; shared fields such as playlist, audioService and the pending permission pair link
 * the callbacks, menus and dialogs.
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
 * The activity is its own click listener for the play, pause, stop, previous, next, shuffle and
 * repeat controls, and its own track click and context-menu listener for PlaylistAdapter, which it
 * creates in populateList with this activity passed as those listeners.
 */
public class Shoutcastradio_1614008021_6f9bac2e79 extends AndromoActivity
		implements View.OnClickListener,
		PlaylistAdapter.TrackClickListener,
		PlaylistAdapter.TrackMenuListener
{
	// This is used with LocalBroadcastManager to receive broadcasts with AudioService
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Dispatches on the broadcast action; each handled action returns at the end of its
		 * branch, so at most one branch runs per broadcast.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// If we're not the one playing the music, then ignore broadcasts
			if (!isServicePlayingPlaylist())
				return;

			// A STATE_CHANGED broadcast carries the state as an enum name; valueOf throws if the
			// extra is missing or names no PlaybackState constant.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
			{
				String stateEnum = intent.getStringExtra(
						"com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra(
						"com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState audioState =
						AudioService.PlaybackState.valueOf(stateEnum);
				switch (audioState)
				{
				case Stopped:
					// The seek bar is looked up lazily because onStop sets the cached reference to
					// null.
					if (seekBar == null)
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					if (seekBar != null)
						seekBar.setProgress(0);

					setTimeText("0:00");

					updatePlayButtons(false);

					// The blinker toggles the time view between visible and invisible while
					// paused, so stopping it must also force the view visible or the time could
					// stay hidden.
					if (blinker != null && timeView != null)
					{
						blinker.stop();
						timeView.setVisibility(View.VISIBLE);
					}
					// Clears the title after a stop unless it already shows the no-track text,
					// which is kept so later checks against it still match.
					if (statusText != null && !statusText.equals(
							getString(R.string.no_track)))
						setTitleText("");
					break;
				// refreshPlaybackUi also restarts the one-second progress updater while the
				// service reports playing.
				case Playing:
					refreshPlaybackUi();
					updatePlayButtons(true);

					if (blinker != null && timeView != null)
					{
						blinker.stop();
						timeView.setVisibility(View.VISIBLE);
					}
					break;
				// While paused the time label blinks instead of updating, and the play button is
				// shown again.
				case Paused:
					updatePlayButtons(false);

					if (blinker != null)
					{
						blinker.start();
					}
					break;
				// A preparing track resets progress and time to zero and shows the pause button at
				// once, before playback actually starts.
				case Preparing:
					if (audioService != null)
						setTitleText(audioService.getNowPlayingText());

					updatePlayButtons(true);

					if (blinker != null && timeView != null)
					{
						blinker.stop();
						timeView.setVisibility(View.VISIBLE);
					}

					if (seekBar != null)
						seekBar.setProgress(0);

					setTimeText("0:00");

					break;
				default:
					break;
				}

				// Every state change redraws the list rows, which show per-track playback state;
				// playlistView is set in onCreate and not checked for null here.
				RecyclerView.Adapter adapter = playlistView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}

			// The position extra in milliseconds is used unchanged as seek bar progress and
			// formatted for the time label; a missing extra reads as 0.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int position = intent.getIntExtra(
							"com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);

					setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra(
							"com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);

					setTimeText(TimeFormatter.format(position));
				}

				return;
			}

			// A null or empty now-playing text becomes the no-track string; a real text is blanked
			// when the service is stopped and the title is not already the no-track text, so a
			// stale name does not reappear after stop.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra(
						"com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

				if (nowPlaying != null && nowPlaying.length() != 0)
				{
					if (audioService != null &&
							audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
							statusText != null && !statusText.equals(getString(R.string.no_track)))
						nowPlaying = "";
				} else {
					nowPlaying = getString(R.string.no_track);
				}

				setTitleText(nowPlaying);
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
			{
				return;
			}

			// Service errors are shown in the title line in place of the track name; a broadcast
			// without a message changes nothing.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra(
						"com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (message != null)
				{
					setTitleText(message);
				}

				return;
			}

			return;
		}

	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Receives the playlist manager's results for the load, expand, save and error requests sent
	 * by loadPlaylist, expandPlaylist and savePlaylist.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// A loaded playlist replaces the current one and is written back to the manager's
			// file.
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// changeService is computed before the playlist field is replaced, so it compares
				// the service's playlist with the old playlist: true when the service has none or
				// was playing the one being replaced.
				boolean changeService = audioService != null && (
						audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSameAs(playlist));

				// Repeat is reset to OFF on every load, while resolvePlaybackOrder still reads the
				// old playlist here, so the previous shuffle choice carries over to the new one.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

				Playlist.ShuffleMode shuffleMode = resolvePlaybackOrder();

				// The manager hands the result over through its static current playlist rather
				// than in the broadcast; a null result leaves the screen unchanged.
				Playlist newPlaylist = Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// syncServicePlaylist must run before populateList so the new playlist already
					// carries the service's current index and playback state when rows are bound.
					syncServicePlaylist(playlist);

					populateList();
					savePlaylist();

					if (changeService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_NORMAL;
					}

					// After the swap the controls are brought in line with the service, and a
					// paused service restarts the blinking time label.
					refreshPlaybackUi();

					if (audioService != null && isServicePlayingPlaylist())
					{
						if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
						{
							if (blinker != null)
								blinker.start();
						}
					}
				}

				return;
			}
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// When the manager has no usable saved playlist, the playlist is rebuilt from the
				// resource arrays instead.
				expandPlaylist();
				return;
			}
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same handover as for a loaded playlist, except that nothing is saved here
				// because expandPlaylist already asked the manager to save after expanding.
				boolean changeService = audioService != null && (
						audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSameAs(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = resolvePlaybackOrder();

				Playlist newPlaylist = Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					populateList();

					if (changeService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE_NORMAL;
					}
				}

				// The refresh indicator started by expandPlaylist is stopped even when no new
				// playlist was produced.
				stopRefreshing();

				return;
			}
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				return;
			}
			// A manager error carries a PlaylistStatus name; only ERROR_EXPANDING needs handling,
			// to stop the refresh indicator, and an unknown name makes valueOf throw.
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.ERROR".equals(action))
			{
				PlaylistStatus status;

				String statusStr = intent.getStringExtra(
						"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusStr != null)
				{
					status = PlaylistStatus.valueOf(statusStr);
					switch (status)
					{
					case ERROR_EXPANDING:
						stopRefreshing();
						break;
					default:
						break;
					}
				}

				return;
			}

			return;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				return;
			}
			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
			{
				return;
			}

			return;
		}
	}

	/**
	 * Reconciles the cache service's per-track records with files on disk and with what
	 * AudioService is playing, off the main thread, then redraws the list on the main thread when
	 * anything changed. The activity field must be assigned before execute, since doInBackground
	 * dereferences it.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Shoutcastradio_1614008021_6f9bac2e79 activity = null;

		@Override
		protected final void onCancelled() { }

		@Override
		protected final Object doInBackground(Object[] args)
		{
			// Result of the task: true when at least one cache record was changed, read back by
			// onPostExecute.
			boolean dataChanged = false;

			if (activity.playlist != null && activity.audioCacheService != null)
			{
				// With caching disabled, keepFiles is false and every cached file counts as
				// missing, so all downloaded flags get cleared.
				boolean keepFiles = CacheSettings.isCacheEnabled();
				boolean reloadFiles = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null)
				{
					// When the service plays another playlist, an empty item stands in for the
					// current track so matchesTrack is false for every row.
					boolean playlistMatches =
							activity.playlist.isSameAs(activity.audioService.getPlaylist());

					AudioItem nowPlaying = playlistMatches
							? activity.audioService.getCurrentItem()
							: AudioItem.empty();

					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount; i++)
					{
						// Checked on each item so that cancel(true) from onStop ends the loop
						// early; changes already made stay in place.
						if (isCancelled())
							break;

						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String url = item.uri;

							boolean matchesTrack = item.isSameAs(nowPlaying);

							if (activity.audioCacheService.contains(url))
							{
								CacheItem trackInfo = activity.audioCacheService.getItem(url);
								// A record marked downloaded whose file is gone, or whose file
								// name is empty, loses its downloaded flag. Example: keepFiles
								// false, so missingFile stays true and setDownloaded(url, false)
								// runs.
								if (trackInfo.downloaded)
								{
									boolean missingFile = true;

									if (keepFiles && activity.audioCacheService != null &&
											trackInfo.fileName != null && trackInfo.fileName.length() > 0)
									{
										String filename = activity.audioCacheService.getFilePath(trackInfo.fileName);
										File file = new File(filename);
										if (file.exists())
											missingFile = false;
									}

									if (missingFile)
									{
										activity.audioCacheService.setDownloaded(url, false);
										dataChanged = true;
									}
								} else if (trackInfo.state == CacheItem.CacheState.DOWNLOADED)
								{
									// A record in DOWNLOADED state but without the downloaded flag
									// is repaired both ways: an existing file sets the flag, a
									// missing one resets the state to NONE; either case counts as
									// a change.
									boolean missingFile = true;

									if (keepFiles && activity.audioCacheService != null &&
											trackInfo.fileName != null && trackInfo.fileName.length() > 0)
									{
										String filename = activity.audioCacheService.getFilePath(trackInfo.fileName);
										File file = new File(filename);
										if (file.exists())
											missingFile = false;
									}

									if (!missingFile)
									{
										activity.audioCacheService.setDownloaded(url, true);
									} else {
										activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
									}

									dataChanged = true;
								}

								// The state is read from the record fetched at the start of this
								// iteration.
								CacheItem.CacheState cacheState = trackInfo.state;

								// With auto-download on, queued tracks are started here, but only
								// when downloadable and not live streams.
								if (reloadFiles &&
										cacheState == CacheItem.CacheState.QUEUED)
								{
									if (item.isDownloadable() && ! item.type.isLiveStream())
										activity.audioCacheService.download(item.uri);

								} else if (cacheState == CacheItem.CacheState.PLAYING ||
										cacheState == CacheItem.CacheState.STREAMING)
								{
									// A record left in PLAYING or STREAMING for any track other
									// than the one the service is on is set to STOPPED. Example:
									// service on track 2 of this playlist, record for track 5 says
									// PLAYING, so track 5 becomes STOPPED.
									boolean doStop = true;

									if (playlistMatches && matchesTrack)
										doStop = false;

									if (doStop)
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);

										dataChanged = true;
									}
								}
							}

							// The service's current track gets its state from the service:
							// STREAMING or PLAYING while playing, PAUSED while paused; a stopped
							// service leaves the record as it is.
							if (playlistMatches && matchesTrack)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
									}

									dataChanged = true;
								} else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);

									dataChanged = true;
								}
							}
						}
					}
				} else {
					// Without a bound audio service only the file checks run; playing states are
					// left untouched.
					int trackCount = activity.playlist.size();
					for (int i = 0; i < trackCount; i++)
					{
						if (isCancelled())
							break;

						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String url = item.uri;

							if (activity.audioCacheService.contains(url))
							{
								CacheItem trackInfo = activity.audioCacheService.getItem(url);

								if (trackInfo.downloaded)
								{
									boolean missingFile = true;

									if (keepFiles && activity.audioCacheService != null &&
											trackInfo.fileName != null && trackInfo.fileName.length() > 0)
									{
										String filename = activity.audioCacheService.getFilePath(trackInfo.fileName);
										File file = new File(filename);
										if (file.exists())
											missingFile = false;
									}

									if (missingFile)
									{
										activity.audioCacheService.setDownloaded(url, false);
										dataChanged = true;
									}
								} else if (trackInfo.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean missingFile = true;

									if (keepFiles && activity.audioCacheService != null &&
											trackInfo.fileName != null && trackInfo.fileName.length() > 0)
									{
										String filename = activity.audioCacheService.getFilePath(trackInfo.fileName);
										File file = new File(filename);
										if (file.exists())
											missingFile = false;
									}

									if (!missingFile)
									{
										activity.audioCacheService.setDownloaded(url, true);
									} else {
										activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
									}

									dataChanged = true;
								}
							}
						}
					}
				}

			} else if (activity.playlist != null)
			{
				AudioCacheService cacheService = activity.audioCacheService;
			}

			return dataChanged;
		}

		/**
		 * Unboxes the Boolean returned by doInBackground; a cancelled task or an unchanged cache
		 * skips the list redraw.
		 */
		@Override
		protected final void onPostExecute(Object o)
		{
			boolean dataChanged = (Boolean)o;

			if (isCancelled())
				return;

			if (dataChanged)
			{
				if (activity.playlistView != null)
				{
					RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}

			return;
		}
	}

	/**
	 * True when the track resources can be expanded by the playlist manager; it decides whether
	 * onCreate loads through the manager, onStop saves, and onRestart reloads.
	 */
	private boolean playlistExpandable;

	private AudioCacheService audioCacheService;

	/**
	 * Set by the service connection and cleared in onStop; together with serviceStartRequested it
	 * keeps onStart and playTrack from binding twice before the connection arrives.
	 */
	private boolean serviceBound = false;

	private boolean serviceStartRequested = false;

	/**
	 * Null until onServiceConnected runs and set back to null in onDestroy; most handlers check it
	 * before use.
	 */
	private AudioService audioService;

	@Override
	protected void onUserLeaveHint() { }

	protected LinearLayoutManager layoutManager;

	protected RecyclerView playlistView;

	private View trackInfoView;

	private AudioServiceReceiver audioServiceReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private LocalBroadcastManager localBroadcastManager;

	private ImageButton pauseButton;

	private ImageButton playButton;

	/**
	 * The playlist shown in the list; onServiceConnected may swap it for the service's own
	 * instance when both describe the same playlist.
	 */
	private Playlist playlist;

	/**
	 * Last text passed to setTitleText, kept even when the title view is missing so it can be
	 * saved in instance state and compared with the no-track text.
	 */
	private String statusText;

	private int backgroundColor;

	private PlayerType playbackSource = PlayerType.STREAM;

	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; restored from instance state or set when
	 * the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * True only when the service is bound, a playlist exists, and the service's playlist isSameAs
	 * this one; the broadcast receiver and button logic ignore the service otherwise.
	 */
	private boolean isServicePlayingPlaylist()
	{
		if (audioService != null)
		{
			if (playlist != null)
				return playlist.isSameAs(audioService.getPlaylist());
		}

		return false;
	}

	// Brings the activity's playlist in line with the track the service is playing
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing to sync without a bound service or a playlist to hand over.
		if (audioService == null || newPlaylist == null)
			return;

		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			Playlist.ensureInitialized();
			// The index is recomputed only when the service's playlist differs in content from the
			// old playlist field; the check is against that field, not against newPlaylist.
			if (!servicePlaylist.isEqualTo(playlist))
			{
				// A service playing a different playlist keeps it: this return also skips the
				// setPlaylist call at the end.
				if (!servicePlaylist.isSameAs(newPlaylist))
					return;

				// Prefers the service playlist's own index when it points at the item being
				// played; otherwise searches newPlaylist for that item, first by identity and then
				// by URI. Example: index -1, current item URI found at position 4 in newPlaylist,
				// so newTrack is 4.
				int newTrack = servicePlaylist.getCurrentIndex();
				if (newTrack == -1 || !AudioItem.areSame(servicePlaylist.getItem(newTrack), audioService.getCurrentItem()))
				{
					AudioItem newTrackInfo = audioService.getCurrentItem();
					if (newTrackInfo != null)
					{
						newTrack = newPlaylist.indexOf(newTrackInfo);
						if (newTrack == -1)
							newTrack = newPlaylist.indexOfUri(newTrackInfo.uri);
					} else {
						newTrack = -1;
					}
				}

				// An index that newPlaylist cannot hold, such as -1 when the item is not found,
				// leaves newPlaylist's current index as it was.
				if (newPlaylist.isValidIndex(newTrack))
					newPlaylist.setCurrentIndex(newTrack);
			}

			// Copying the service's state lets the rows show playing or paused for the current
			// track without waiting for a broadcast.
			newPlaylist.playbackState = audioService.getPlaybackState();
		}

		// Reached also when the service had no playlist, so the service always ends up with
		// newPlaylist unless the different-playlist return above was taken.
		audioService.setPlaylist(newPlaylist);
		audioService.playerType = PLAYER_TYPE_NORMAL;
	}

	/**
	 * Static bridge that forwards a stream info result to the given activity's showTrackInfo.
	 */
	static void showStreamInfo(Shoutcastradio_1614008021_6f9bac2e79 activity, AudioItem item,
			ShoutcastInfo shoutcastInfo)
	{
		activity.showTrackInfo(item, shoutcastInfo);
	}

	/**
	 * Clears the pending task fields, then builds the dialog text on the handler's thread, which
	 * is the activity's thread because the handler is created with the activity. The text is
	 * stored in the trackInfo fields, which onPrepareDialog reads when DIALOG_TRACK_INFO is shown.
	 */
	private void showTrackInfo(final AudioItem itemInfo,
					   final ShoutcastInfo shoutcastInfo)
	{
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					String shoutcastText = "";
					String titleText = "";

					// The progress dialog is removed rather than dismissed so it is recreated
					// fresh on the next request.
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					String newline = System.getProperty("line.separator");
					String dupline = newline + newline;

					// With server info, the title is the item title, a blank line, then the song
					// title when the server sent one. Example: item title "Radio" and song "Hymn"
					// give "Radio", an empty line, "Hymn".
					if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty())
					{
						if (shoutcastInfo.getSongTitle().length() > 0)
						{
							titleText = itemInfo.title;
							titleText += dupline;
							titleText += shoutcastInfo.getSongTitle();
						} else {
							titleText = itemInfo.title;
						}

						String serverStatus;
						// Any nonzero streamStatus counts as online.
						if (shoutcastInfo.streamStatus != 0)
							serverStatus = getString(
									R.string.metadata_status_online);
						else
							serverStatus = getString(
									R.string.metadata_status_offline);

						// Builds one line each for status, current and unique listeners, peak,
						// maximum and bitrate, joined with the platform line separator.
						shoutcastText =
								serverStatus;
						shoutcastText += newline;
						shoutcastText += getString(
								R.string.metadata_current_listeners,
								shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners);
						shoutcastText += newline;
						shoutcastText += getString(
								R.string.metadata_peak_listeners,
								shoutcastInfo.peakListeners);
						shoutcastText += newline;
						shoutcastText += getString(
								R.string.metadata_max_listeners,
								shoutcastInfo.maxListeners);
						shoutcastText += newline;
						shoutcastText += getString(R.string.metadata_bitrate,
								shoutcastInfo.bitrate);
					} else {
						titleText = itemInfo.title;
					}

					// Artist, album and year are blank for streams, so onPrepareDialog hides those
					// sections; the scroll position restarts at the top.
					trackInfoTitle = titleText;
					trackInfoShoutcast = shoutcastText;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = itemInfo.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(DIALOG_TRACK_INFO);

					isNewErrorHtml(itemInfo.uri);
				}
			});
		}

		return;
	}

	/**
	 * Remembers that refresh progress must be shown once the refresh menu item exists, for calls
	 * made before the options menu is created.
	 */
	private boolean progressWhenReady;

	private MenuItem refreshMenuItem;

	/**
	 * Acts only while the service plays this playlist. The title is rewritten only when titleView
	 * is null, which is the case after playTrack or onStop clears it, so ordinary refreshes leave
	 * a broadcast-set title alone.
	 */
	private void refreshPlaybackUi()
	{
		if (audioService != null)
		{
			if (isServicePlayingPlaylist())
			{
				if (audioService.hasCurrentTrack())
				{
					if (titleView == null)
						setTitleText(audioService.getNowPlayingText());

					// A position of -1 means none is known and shows as "0:00".
					int position = audioService.getCurrentPosition();
					if (position != -1)
						setTimeText(TimeFormatter.format(position));
					else
						setTimeText("0:00");

					if (audioService.isPlaying())
					{
						if (timeView != null)
						{
							// Removing before posting keeps a single progress chain running when
							// this method is called repeatedly.
							timeView.removeCallbacks(progressUpdater);
							timeView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}

				updatePlayButtons(audioService.isPlaying());
			}
		}

		return;
	}

	/**
	 * Sets the manager's static current playlist before starting the SAVE request, so the manager
	 * works on this playlist; completion arrives as PLAYLIST_SAVED.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent(
				"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.SAVE", null,
				this, Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614008021_6f9bac2e79_playlist.json");
		Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
		return;
	}

	/**
	 * Builds the share text: the title, then artist, album and year in parentheses where present,
	 * then the URI when shareable; with no title only the URI is used. Example: title "Psalm",
	 * artist "A", no album, year "1999" gives "Psalm (A, 1999)"; album "B" alone gives "Psalm
	 * (B)".
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";

		if (item != null)
		{
			String title = item.title;
			boolean hasTitle = title != null && title.length() > 0;

			if (hasTitle)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear)
				{
					title += " (";

					if (hasArtist)
					{
						title += artist;
						if (hasAlbum)
						{
							title += ", ";
							title += album;
						}
						if (hasYear)
						{
							title += ", ";
							title += year;
						}
					} else {
						if (hasAlbum)
						{
							title += album;
							if (hasYear)
							{
								title += ", ";
								title += year;
							}
						} else {
							if (hasYear)
								title += year;
						}
					}

					title += ")";
				}

				nowPlaying = title;

				if (item.hasShareableUri())
				{
					if (nowPlaying.length() > 0)
						nowPlaying += " ";

					nowPlaying += item.uri;
				}
			} else {
				String description = item.uri;
				if (description != null && description.length() > 0)
				{
					nowPlaying = item.uri;
				}
			}
		}

		// The text is wrapped in the listening_to format even when empty.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Track info dialog state: the running fetch task, the item being fetched, and the texts that
	 * onPrepareDialog shows; most of it is saved in onSaveInstanceState and restored in onCreate.
	 */
	TrackInfoTask trackInfoTask;

	AudioItem trackInfoItem;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	int trackInfoScrollY;

	boolean showingTrackInfo;

	/**
	 * Compared against a track URI in isNewErrorHtml to decide whether stream info is fetched
	 * again; saved and restored with instance state.
	 */
	volatile String lastBadHtml;

	/**
	 * Asks the manager to LOAD the saved playlist file, passing maxAge as a millisecond age limit;
	 * callers pass 86400000 (one day) or 0. The reply comes as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent(
				"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.LOAD", null,
				this, Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614008021_6f9bac2e79_playlist.json");
		intent.putExtra(
				"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);

		return;
	}

	/**
	 * Index for TrackLabels, resolved in onCreate while still -1; used for the fallback share
	 * text.
	 */
	int defaultAudioType = -1;

	/**
	 * Sound group and track waiting for a permission answer; -1 means nothing is pending, and
	 * every outcome resets both to -1.
	 */
	private int pendingPermissionType = -1;

	private int pendingTrackIndex = -1;

	/**
	 * Applies the repeat mode to the service and the playlist, persists it in the named
	 * preferences file, and shows the toast only when text is given.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode,
							   String successToastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);

		if (playlist != null)
			playlist.repeatMode = repeatMode;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_REPEAT_MODE_PREF,
						repeatMode.name());
				editor.commit();
			}
		}

		if (successToastText != null && successToastText.length() > 0)
		{
			showToast(successToastText);
		}

		return;
	}

	/**
	 * Shows a message dialog wired to the caller's listeners; callers act on BUTTON_POSITIVE and
	 * clear their pending state on any other choice or on cancel.
	 */
	private void showConfirmDialog(String message,
						   DialogInterface.OnClickListener clickListener,
						   DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.a(clickListener)
				.b(clickListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Connection to AudioService, bound from onStart and playTrack.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder serviceBinder)
		{
			// The service instance is taken from the ServiceBinder's serviceReference.
			audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceReference.get();
			serviceBound = true;

			refreshPlaybackUi();

			if (audioService != null)
			{
				if (isServicePlayingPlaylist() &&
						audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
				{
					if (blinker != null)
						blinker.start();
				}
			}

			// Hands over the playlist: an empty service receives this one with autoplay off, while
			// a service already on the same playlist keeps its instance, which this activity and
			// the adapter then adopt so index and state are shared.
			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_NORMAL;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(servicePlaylist))
				{
					playlist = servicePlaylist;

					audioService.playerType = PLAYER_TYPE_NORMAL;
					audioService.setAutoPlay(false);

					PlaylistAdapter adapter = (PlaylistAdapter)
							playlistView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}

				// A track requested by the launching intent wins over autoPlayFirst; both are
				// cleared after use so a later reconnect does not start playback again.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst)
				{
					playTrack(0);
					autoPlayFirst = false;
				}
			}

			return;
		}

		// Only the flag is cleared; audioService keeps its last reference until onDestroy.
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};

	private PlaylistLoader trackLoader;

	private boolean cacheBound;

	/**
	 * Connection to the cache service; on connect it gives the service its current file name and
	 * then asks it to merge and load this activity's own cache file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder serviceBinder)
		{
			audioCacheService =
					(AudioCacheService) ((ServiceBinder) serviceBinder).serviceReference.get();
			cacheBound = true;

			// Set the cache file names
			audioCacheService.setCurrentName("audio_cache.dat");

			audioCacheService.mergeAndLoad("Shoutcastradio_1614008021_6f9bac2e79_cache.dat");

			return;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			trackLoader = null;
		}
	};

	private TextView titleView;

	private TextView timeView;

	private SeekBar seekBar;

	private boolean autoPlayFirst;

	private int primaryColor = -0x20000001;

	private int secondaryColor = -0x20000001;

	private ImageButton stopButton;

	/**
	 * Phase of the blink: the next tick sets the time view visible when true and invisible when
	 * false, then flips it.
	 */
	private boolean labelVisible = false;

	/**
	 * Blinks the time label while paused; started from the broadcast receiver and service
	 * connection, stopped on play, stop, prepare and in onDestroy.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run()
		{
			if (timeView != null)
			{
				int newVisibility = labelVisible ? View.VISIBLE : View.INVISIBLE;

				timeView.setVisibility(newVisibility);

				labelVisible = !labelVisible;
			}
		}
	});

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid index and a non-live item,
	 * plus a phone for ringtones, showing a long toast at the first failure; otherwise starts
	 * SetRingtoneService with the item, the playlist's asset folder and the type.
	 */
	private void setItemAsSound(int index, int ringtoneType)
	{
		boolean haveExternalStorage = isStorageMounted();
		if (haveExternalStorage)
		{
			AudioItem item = null;

			if (playlist != null)
			{
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				} else {
					item = null;
				}

				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						String ringtoneName = getSoundTypeName(ringtoneType);
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneName),
								Toast.LENGTH_LONG).show();
					} else {
						boolean canContinue = true;

						// Only the ringtone type needs telephony; notification and alarm sounds
						// pass without it.
						if (!hasPhone() &&
								ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							canContinue = false;
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}

						if (canContinue)
						{
							Intent ringtoneIntent = new Intent(this,
									SetRingtoneService.class);
							ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM",
									item);
							ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER",
									playlist.assetFolder);
							ringtoneIntent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(ringtoneIntent);
						}
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneName = getSoundTypeName(ringtoneType);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneName),
					Toast.LENGTH_LONG).show();
		}

		return;
	}

	/**
	 * Stores the text first so statusText stays current even when the title view cannot be found.
	 */
	private void setTitleText(String title)
	{
		statusText = title;

		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}

		if (titleView != null)
		{
			titleView.setText(title);
		}

		return;
	}

	/**
	 * Maps a RingtoneManager type to its display name; any type other than ringtone, notification
	 * or alarm throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String name = "";

		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * Finds the time view on first use or after it was cleared, and does nothing when the layout
	 * has none.
	 */
	private void setTimeText(String time)
	{
		if (timeView == null)
		{
			timeView = (TextView)findViewById(R.id.time_current);
		}

		if (timeView != null)
		{
			timeView.setText(time);
		}

		return;
	}

	/**
	 * Selects the track in the playlist, then reads it back through the adapter; nothing is sent
	 * unless both the item and the service exist. The service gets this playlist and a play intent
	 * with the index.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE_NORMAL;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());

			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
					index);

			startService(intent);

			// Clearing titleView makes the next refreshPlaybackUi rewrite the title from the
			// service's now-playing text.
			titleView = null;

			// If not yet bound, binding with the play intent lets onServiceConnected refresh the
			// controls; otherwise they are refreshed at once.
			if (!serviceBound) {
				serviceStartRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}

		return;
	}

	/**
	 * A themeColor of -1 means derive the foreground color from the toolbar theme; if the theme
	 * attribute is missing, primaryColor keeps its previous value. The play, pause and stop icons
	 * and both text views are tinted with primaryColor.
	 */
	private void applyThemeColor(int themeColor)
	{
		if (themeColor == -1)
		{
			int colorIndex =
					ThemeUtils.getAttributeResourceId(this,
							R.attr.toolbar_theme);
			if (colorIndex != 0)
			{
				themeColor = ThemeUtils.getForegroundColor(
						ThemeUtils.createThemedContext(this, colorIndex));
				primaryColor = themeColor;
			}
		} else {
			primaryColor = themeColor;
		}

		secondaryColor = primaryColor;
		int colorIndex =
				ThemeUtils.getAttributeResourceId(this,
						R.attr.toolbar_theme);
		if (colorIndex != 0)

			secondaryColor = ThemeUtils.getSecondaryColor(
					ThemeUtils.createThemedContext(this, colorIndex),
					primaryColor
			);

		ImageView icon = (ImageView)findViewById(R.id.play);
		if (icon != null)
			icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		icon = (ImageView)findViewById(R.id.pause);
		if (icon != null)
			icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		TextView text = (TextView)findViewById(R.id.track_title);
		if (text != null)
			text.setTextColor(primaryColor);
		text = (TextView)findViewById(R.id.time_current);
		if (text != null)
			text.setTextColor(primaryColor);

		icon = (ImageView)findViewById(R.id.stop);
		if (icon != null)
			icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		return;
	}

	/**
	 * Reuses one Toast so quick repeated toggles replace the text instead of queuing several
	 * toasts; null or empty text shows nothing.
	 */
	private void showToast(String s)
	{
		if (s != null && s.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * Polls the service position and updates seek bar and time, posting itself again after 1000 ms
	 * while the service is playing; once playback stops the chain ends. A -1 position shows "0:00"
	 * and is passed to the seek bar unchanged.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run()
		{
			if (audioService == null)
				return;

			if (seekBar != null)
			{
				int position = audioService.getCurrentPosition();
				if (position != -1)
				{
					seekBar.setProgress(position);

					setTimeText(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);

					setTimeText("0:00");
				}

				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}

				return;
			}

			int position = audioService.getCurrentPosition();
			if (position != -1)
			{
				setTimeText(TimeFormatter.format(position));
			} else {
				setTimeText("0:00");
			}

			if (audioService.isPlaying())
			{
				timeView.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * The pause button shows only when playing and the service plays this playlist; in every other
	 * case the play button shows. Example: playing another activity's playlist leaves play visible
	 * here.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		if (isPlaying && isServicePlayingPlaylist())
		{
			if (playButton == null)
				playButton = (ImageButton)findViewById(R.id.play);
			if (playButton != null)
				playButton.setVisibility(View.GONE);

			if (pauseButton == null)
				pauseButton = (ImageButton)findViewById(R.id.pause);
			if (pauseButton != null)
				pauseButton.setVisibility(View.VISIBLE);
		} else {
			if (playButton == null)
				playButton = (ImageButton)findViewById(R.id.play);
			if (playButton != null)
				playButton.setVisibility(View.VISIBLE);

			if (pauseButton == null)
				pauseButton = (ImageButton)findViewById(R.id.pause);
			if (pauseButton != null)
				pauseButton.setVisibility(View.GONE);
		}
	}

	private Toast toast = null;

	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 when none; consumed by
	 * populateList or onServiceConnected.
	 */
	private int autoPlayTrack = -1;

	private static boolean enabled = true;

	/**
	 * True when the URI is non-null and differs from lastBadHtml; a null URI gives false.
	 */
	private boolean isNewErrorHtml(String newErrorHtml)
	{
		boolean isNewError = false;

		if (newErrorHtml != null && !newErrorHtml.equals(lastBadHtml))
			isNewError = true;

		return isNewError;
	}

	private static AndromoActivity.AdHelper adChecker = new AndromoActivity.AdHelper();

	/**
	 * Records the pending request, then checks storage write permission. Without it, a rationale
	 * dialog or the system request follows, using soundGroup as request code so
	 * onRequestPermissionsResult can map the answer back; with it, the sound is set at once and
	 * the pending pair cleared.
	 */
	private void setRingtoneWithPermission(int soundGroup, int index)
	{
		pendingPermissionType = soundGroup;
		pendingTrackIndex = index;

		int permission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(
						R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int choice) {
								switch (choice) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Shoutcastradio_1614008021_6f9bac2e79.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE
												},
												pendingPermissionType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingPermissionType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingTrackIndex = -1;
							}
						});
				return;
			}

			// Request codes 1 to 3 are the sound menu groups handled in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, soundGroup);
			return;
		}

		switch (soundGroup)
		{
		case MENU_GROUP_SET_RINGTONE:
			setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
			break;
		case MENU_GROUP_SET_NOTIFICATION_SOUND:
			setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case MENU_GROUP_SET_ALARM_SOUND:
			setItemAsSound(index, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}

		pendingPermissionType = -1;
		pendingTrackIndex = -1;

		return;
	}

	/**
	 * Keeps the pending pair and, on confirmation, opens the system screen for this package's
	 * write-settings permission; the answer arrives in onActivityResult with
	 * REQUEST_WRITE_SETTINGS.
	 */
	private void requestWriteSettingsPermission(final int soundGroup,
												final int index)
	{
		pendingPermissionType = soundGroup;
		pendingTrackIndex = index;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int choice)
					{
						switch (choice)
						{
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent =
									new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
							startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermissionType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				});

		return;
	}

	private int initialRotation = -1;

	private final Handler handler = new Handler();

	private boolean showShareAction = true;

	private boolean allowAlarmSound = false;

	private boolean allowNotificationSound = false;

	private boolean allowRingtone = false;

	private boolean allowShare = true;

	private CacheSyncTask cacheTask;

	private static boolean isStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
	}

	/**
	 * Counts as having a phone unless the telephony manager reports PHONE_TYPE_NONE; a missing
	 * telephony service also counts as having one.
	 */
	private boolean hasPhone()
	{
		TelephonyManager telephony
				= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean hasPhone = telephony == null ||
				telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return hasPhone;
	}

	/**
	 * Before Android M, writing system settings needs no runtime grant, so this returns true
	 * there.
	 */
	private boolean canWriteSettings()
	{
		boolean canWriteSettings = true;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			canWriteSettings = Settings.System.canWrite(this);

		return canWriteSettings;
	}

	private boolean retainingInstance;

	/**
	 * Produces "radio_event": "Radio" lowercased with "_event" appended.
	 */
	private static String getEventName()
	{
		String eventName = null;

		eventName = "Radio";
		eventName = eventName.toLowerCase();
		eventName += "_event";

		return eventName;
	}

	private void stopRefreshing()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		progressWhenReady = false;

		return;
	}

	/**
	 * Expands the refresh action view now if the menu item exists; otherwise sets
	 * progressWhenReady so onCreateOptionsMenu starts it later.
	 */
	private void startRefreshing()
	{
		boolean setProgress = true;

		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			setProgress = false;
		}

		progressWhenReady = setProgress;

		return;
	}

	/**
	 * Sets an empty default playlist, with asset folder, shuffle, repeat and owner, as the
	 * manager's current playlist, then asks it to EXPAND the four track resource arrays and save
	 * the result; the answer is PLAYLIST_EXPANDED or an ERROR broadcast.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.action.EXPAND", null,
				getApplicationContext(),
				Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(
				this);
		builder.assetFolder = "Shoutcastradio_1614008021_6f9bac2e79/radio_playlist_91";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = resolvePlaybackOrder();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Playlist defaultPlaylist = builder.build();
		Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.setCurrentPlaylist(defaultPlaylist);

		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1614008021_6f9bac2e79_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1614008021_6f9bac2e79_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1614008021_6f9bac2e79_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1614008021_6f9bac2e79_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1614008021_6f9bac2e79_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);

		startRefreshing();

		return;
	}

	/**
	 * Creates the adapter on first call and swaps its playlist afterwards, then restores the
	 * scroll position. Autoplay then starts only when the service is stopped, or paused on a
	 * different playlist. Example: service paused on this playlist, so no playback starts but
	 * autoPlayTrack is still cleared.
	 */
	private void populateList()
	{
		if (playlistView == null)
		{
			return;
		}

		if (playlistView.getAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this,
					this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614008021_6f9bac2e79);
			playlistView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)playlistView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				boolean startPlayback = audioService.isStopped();
				if (!startPlayback)
				{
					if (audioService.isPaused() && !isServicePlaylist)
						startPlayback = true;
				}

				if (startPlayback)
					playTrack(autoPlayTrack);

				autoPlayTrack = -1;
			} else {
				// Without a pending autoplay this returns before autoPlayFirst is reset below.
				if (!autoPlayFirst)
					return;

				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				boolean startPlayback = audioService.isStopped();
				if (!startPlayback)
				{
					if (audioService.isPaused() && !isServicePlaylist)
						startPlayback = true;
				}

				if (startPlayback)
					playTrack(0);
			}

			autoPlayFirst = false;
		}
	}

	/**
	 * The named preferences file shared with other screens holds repeat and shuffle; list position
	 * uses the activity-private preferences instead.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the playlist's shuffle mode, otherwise the service's, otherwise SEQUENTIAL.
	 */
	private Playlist.ShuffleMode resolvePlaybackOrder()
	{
		Playlist.ShuffleMode playbackOrder = null;

		if (playbackOrder == null)
		{
			if (playlist != null)
				playbackOrder = playlist.shuffleMode;
			else if (audioService != null)
				playbackOrder = audioService.getShuffleMode();
			else
				playbackOrder = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return playbackOrder;
	}

	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			int firstVisibleIndex = prefs.getInt(PLAYLIST_LIST_INDEX_PREF, 0);

			if (layoutManager != null)
				layoutManager.scrollToPosition(firstVisibleIndex);

		}

		return;
	}

	/**
	 * Saves the first fully visible row, or 0 when none is fully visible, plus the playlist's
	 * playback state and current index, in the activity-private preferences.
	 */
	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleIndex == RecyclerView.NO_POSITION)
				firstVisibleIndex = 0;

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt(PLAYLIST_LIST_INDEX_PREF,
							firstVisibleIndex);

					if (playlist != null)
					{
						editor.putString(PLAYLIST_PLAYER_STATE_PREF,
								playlist.playbackState.name());
						editor.putInt(PLAYLIST_CURRENT_TRACK_PREF,
								playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}

		return;
	}

	/**
	 * Each entry uses the track index as its item id and the action as its group id, which
	 * onContextItemSelected decodes; an invalid index adds no entries at all.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		if (playlist == null)
			return;

		if (!playlist.isValidIndex(index))
			return;

		AudioItem audioItem = playlist.getItem(index);

		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			menu.add(MENU_GROUP_TRACK_INFO, index, Menu.NONE,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also needs telephony, matching the check in setItemAsSound.
		if (allowRingtone && hasPhone())
			menu.add(MENU_GROUP_SET_RINGTONE, index, Menu.NONE,
					R.string.audio_context_menu_ringtone);
		if (allowNotificationSound)
			menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, index, Menu.NONE,
					R.string.audio_context_menu_notification_sound);
		if (allowAlarmSound)
			menu.add(MENU_GROUP_SET_ALARM_SOUND, index, Menu.NONE,
					R.string.audio_context_menu_alarm_sound);
		if (allowShare)
			menu.add(MENU_GROUP_SHARE_ITEM, index, Menu.NONE,
					R.string.audio_context_menu_share);

		return;
	}

	/**
	 * Negative indexes from the adapter are ignored.
	 */
	@Override
	public final void onTrackClick(int index)
	{
		if (index >= 0)
		{
			playTrack(index);

			String eventName = getEventName();
			String label = getString(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);
		}

		return;
	}

	/**
	 * A background of -1 leaves the controls bar as it is; the foreground goes to applyThemeColor,
	 * where -1 means take it from the theme.
	 */
	@Override
	protected final void applyToolbarColors(int background, int foreground)
	{
		if (background != -1)
		{
			backgroundColor = background;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null)
				controls.setBackgroundColor(backgroundColor);
		}

		applyThemeColor(foreground);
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

	/**
	 * Back from the write-settings screen: if the permission is now granted and a request is
	 * pending, the flow resumes in setRingtoneWithPermission, which may still ask for storage
	 * permission; otherwise the pending pair is cleared.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_WRITE_SETTINGS)
		{
			if (canWriteSettings())
			{
				if (pendingPermissionType != -1 && pendingTrackIndex != -1)
					setRingtoneWithPermission(pendingPermissionType, pendingTrackIndex);
			} else {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The item id carries the track index and the group id selects the action; an id of -1 or an
	 * unknown group goes to the superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = item.getItemId();
		if (index == -1)
			return super.onContextItemSelected(item);

		int group = item.getGroupId();

		switch (group)
		{
			case MENU_GROUP_SET_RINGTONE:
				// Each sound action rechecks its allow flag, then needs the write-settings
				// permission before the storage permission.
				if (allowRingtone)
				{
					if (canWriteSettings())
						setRingtoneWithPermission(MENU_GROUP_SET_RINGTONE,
								index);
					else
						requestWriteSettingsPermission(MENU_GROUP_SET_RINGTONE,
								index);
				}
				break;
			case MENU_GROUP_SET_NOTIFICATION_SOUND:
				if (allowNotificationSound)
				{
					if (canWriteSettings())
						setRingtoneWithPermission(MENU_GROUP_SET_NOTIFICATION_SOUND,
								index);
					else
						requestWriteSettingsPermission(MENU_GROUP_SET_NOTIFICATION_SOUND,
								index);
				}
				break;
			case MENU_GROUP_SET_ALARM_SOUND:
				if (allowAlarmSound)
				{
					if (canWriteSettings())
						setRingtoneWithPermission(MENU_GROUP_SET_ALARM_SOUND, index);
					else
						requestWriteSettingsPermission(MENU_GROUP_SET_ALARM_SOUND, index);
				}
				break;
			case MENU_GROUP_SHARE_ITEM:
				if (allowShare)
				{
					Intent intent = null;

					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String nowPlaying = buildNowPlayingText(audioItem);

							if (nowPlaying.length() == 0)
							{
								String defaultName = TrackLabels.getLabel(this,
										defaultAudioType);

								nowPlaying =
										getString(R.string.listening_to, defaultName);
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

						}
						else
						{
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			// Stores the item and shows the progress dialog; onPrepareDialog then starts the
			// matching info fetch.
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_GROUP_HEAR_TRACK:
			case MENU_GROUP_PLAY_TRACK:
				playTrack(index);
				getEventName();
				getString(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);
				break;
			// Only downloadable, non-live items are cached; when the cache service is not bound
			// the request goes through a DOWNLOAD intent with autoplay off.
			case MENU_GROUP_ADD_TO_CACHE:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
					{
						if (audioCacheService == null)
						{
							Intent downloadIntent =
									new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
									audioItem.uri);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
									false);
							startService(downloadIntent);
						} else {
							audioCacheService.download(audioItem.uri);
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_CACHE:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			// Builds a play intent for AudioService with index, player type, playlist id, manager
			// prefix, optional title and a pending playlist-load intent, and hands it to the cache
			// download to fire when done. Fresh request codes from IdGenerator matter because
			// PendingIntents that differ only in extras are otherwise treated as the same one.
			case MENU_GROUP_PLAY_FROM_PHONE:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
					{
						int requestCode = IdGenerator.next();
						String title = audioItem.title;

						Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY",
								null, this, AudioService.class);
						startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
								index);
						startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
								PLAYER_TYPE_NORMAL);
						if (playlist != null)
						{
							startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID",
									playlist.id);
						}
						startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty())
						{
							startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE",
									title);
						}

						Intent loadIntent = Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1614008021_6f9bac2e79_playlist.json");
						startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

						PendingIntent playIntent =
								PendingIntent.getService(this, requestCode, startIntent, 0);

						if (playIntent != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.uri,
										false,
										true,
										playIntent);
							} else {
								Intent downloadIntent =
										new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
										audioItem.uri);
								downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY",
										true);
								downloadIntent.putExtra(
										"com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT",
										playIntent);
								startService(downloadIntent);
							}

							getEventName();
							getString(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Pause is sent only when the service plays this playlist and the chosen row is its
			// current track.
			case MENU_GROUP_PAUSE_TRACK:
				if (audioService != null && playlist != null)
				{
					boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());

					if (isServicePlaylist)
					{
						if (playlist.isCurrentIndex(index))
						{
							audioService.playerType = PLAYER_TYPE_NORMAL;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case MENU_GROUP_STOP_TRACK:
				if (audioService != null && playlist != null)
				{
					boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());

					if (isServicePlaylist)
					{
						if (playlist.isCurrentIndex(index))
						{
							audioService.playerType = PLAYER_TYPE_NORMAL;
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			// For the current track of this playlist, playback stops and the saved progress is
			// reset; for any other track only the cached progress is reset, and only when the
			// cache service is bound.
			case MENU_GROUP_UNLOAD_TRACK:
				if (audioService != null && playlist != null)
				{
					boolean updateList = false;
					if (playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index))
					{
						audioService.playerType = PLAYER_TYPE_NORMAL;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						updateList = true;
					} else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updateList = true;
					}

					if (updateList)
					{
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached file directly when bound, or through a DELETE intent to the cache
			// service otherwise.
			case MENU_GROUP_DELETE_FROM_PHONE:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.delete(audioItem.uri);
						} else {
							Intent deleteIntent =
								new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
							deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
									audioItem.uri);
							startService(deleteIntent);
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
	 * DIALOG_TRACK_INFO fills the inflated view from the trackInfo fields, showing each section
	 * only when its text is non-empty; DIALOG_GETTING_TRACK_INFO starts the fetch that later calls
	 * back into showTrackInfo or a fallback.
	 */
	@Override
	protected void onPrepareDialog(int dialogID, Dialog dialog)
	{
		super.onPrepareDialog(dialogID, dialog);

		switch (dialogID)
		{
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleTextView =
						(TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null)
				{
					// A null or empty title shows the track_has_no_title text.
					String title = null;
					if (trackInfoTitle != null)
					{
						if (trackInfoTitle.length() > 0)
							title = trackInfoTitle;
						else
							title = getString(R.string.track_has_no_title);
					} else {
						title = getString(R.string.track_has_no_title);
					}

					titleTextView.setText(title);
				}

				View artistHeading;
				View artistLine;
				TextView artistTextView;

				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}

				View albumHeading;
				View albumLine;
				TextView albumTextView;

				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}

				View yearHeading;
				View yearLine;
				TextView yearTextView;

				yearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeading;
				View shoutcastLine;
				TextView shoutcastTextView;

				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeading;
				View descriptionLine;
				final TextView descriptionTextView;

				descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						final ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the restored scroll offset applies after the new
							// description text has been laid out.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}

			break;
		case DIALOG_GETTING_TRACK_INFO:
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				// Live streams are queried for server info only when isNewErrorHtml accepts the
				// URI; otherwise the dialog opens at once with empty server info.
				if (item.type.isLiveStream())
				{
					if (isNewErrorHtml(item.uri))
					{
						trackInfoItem = item;

						Shoutcastradio_1614008021_6f9bac2e79_StreamInfoListener listener =
								new Shoutcastradio_1614008021_6f9bac2e79_StreamInfoListener(this, item);

						StreamInfoTask streamTask =
								new StreamInfoTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { item.uri });
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					trackInfoItem = item;

					Shoutcastradio_1614008021_6f9bac2e79_TrackInfoReceiver listener =
							new Shoutcastradio_1614008021_6f9bac2e79_TrackInfoReceiver(this, item);

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {
							String fileName = item.uri;
							// Asset names are relative to the playlist's asset folder, falling
							// back to the same default folder used when building playlists.
							// Example: "a.mp3" becomes the folder, a slash, then "a.mp3".
							String audioFolder = playlist != null ? playlist.assetFolder
									: "Shoutcastradio_1614008021_6f9bac2e79/radio_playlist_91";
							if (audioFolder != null && !"".equals(audioFolder))
							{
								fileName = audioFolder + "/" + fileName;
							}

							AssetFileDescriptor afd =
									getAssets().openFd(fileName);
							assetTask.execute(new AssetFileDescriptor[] { afd });

						} catch (IOException e)
						{
							// If the asset cannot be opened, the task is dropped and a posted
							// runnable shows the info without tags.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new Shoutcastradio_1614008021_6f9bac2e79_TrackInfoWithoutTags(this, item));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { item.uri });
					}
				}
			} else {
				// With no item to describe, a failure toast is posted instead.
				if (handler != null) {
					handler.post(new Shoutcastradio_1614008021_6f9bac2e79_TrackInfoFailedToast(this));
				}
			}

			break;
		default:
			break;
		}

		return;
	}

	/**
	 * The track info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
	 * reach its children; closing or cancelling the dialog clears showingTrackInfo.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogID)
	{
		Dialog dialog = null;

		switch (dialogID)
		{
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info,
							null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this)
							.a()
							.setView(trackInfoView)
							.a(new DialogInterface.OnClickListener() {
										   @Override
										   public void onClick(
												   DialogInterface dialog,
												   int which) {
											   showingTrackInfo = false;
										   }
									   }
							)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
										   @Override
										   public void onCancel(
												   DialogInterface dialog)
										   {
											   showingTrackInfo =
													   false;
										   }
									   }
							)
							.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);

			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog also cancels the running fetch and removes the dialog
			// so it is rebuilt next time.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
					return;
				}
			});

			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(dialogID);
			break;
		}

		return dialog;
	}

	/**
	 * The request code is the sound menu group sent by setRingtoneWithPermission; on grant the
	 * remembered track index is used. Unknown codes go to the superclass, and the pending pair is
	 * cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case MENU_GROUP_SET_RINGTONE:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setItemAsSound(pendingTrackIndex,
						RingtoneManager.TYPE_RINGTONE);
			break;

		case MENU_GROUP_SET_NOTIFICATION_SOUND:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setItemAsSound(pendingTrackIndex,
						RingtoneManager.TYPE_NOTIFICATION);
			break;

		case MENU_GROUP_SET_ALARM_SOUND:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setItemAsSound(pendingTrackIndex,
						RingtoneManager.TYPE_ALARM);
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingPermissionType = -1;
		pendingTrackIndex = -1;

		return;
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle)
	{
		super.onRestoreInstanceState(icicle);
	}

	/**
	 * Keys written here must match those read in onCreate, including "LastBad7Html". The scroll
	 * offset is captured only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle)
	{
		super.onSaveInstanceState(icicle);

		if (trackInfoItem != null)
			icicle.putParcelable("GettingTrackInfo", trackInfoItem);

		icicle.putString("LastBad7Html", lastBadHtml);

		icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View rootView =
					trackInfoView.findViewById(R.id.scrollview);
			if (rootView != null)
			{
				trackInfoScrollY = rootView.getScrollY();
				icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		icicle.putString("TrackInfoTitle", trackInfoTitle);
		icicle.putString("TrackInfoAlbum", trackInfoAlbum);
		icicle.putString("TrackInfoArtist", trackInfoArtist);
		icicle.putString("TrackInfoYear", trackInfoYear);
		icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		icicle.putString("TrackInfoDescription", trackInfoDescription);

		icicle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		icicle.putBoolean("NeedRefreshAction", needRefreshAction);
		icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		icicle.putString("StatusText", statusText);

		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists the manager's last status picks the refresh: EXPANDED expands
	 * again, SAVED loads with a one-day age limit (86400000 ms); any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			AdLoader.refresh();

			PlaylistStatus status =
					Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}

		return;
	}

	final static int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Keys in the activity-private preferences written by saveListPosition; only the list index is
	 * read back, in restoreListPosition.
	 */
	final static String PLAYLIST_LIST_INDEX_PREF = "listIndex";

	final static String PLAYLIST_PLAYER_STATE_PREF = "playerState";

	final static String PLAYLIST_CURRENT_TRACK_PREF = "currentTrack";

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Value written to the service's playerType and sent as the PLAYER_TYPE extra on play and
	 * start intents.
	 */
	private static final int PLAYER_TYPE_NORMAL = 3;

	/**
	 * The share item is forced into the action bar with its icon. The refresh item is kept only
	 * when needRefreshAction is set, and a refresh requested before the menu existed is started
	 * now that the item can be found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		MenuItem menuItem = null;

		if (showShareAction)
		{
			menuItem = menu.findItem(R.id.share);
			if (menuItem != null)
			{
				menuItem.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null)
				{
					menuItem.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				startRefreshing();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Refresh saves the list position before expanding again. Share prefers the service's
	 * now-playing text unless it equals the no-track text, adds a shareable URI, falls back to the
	 * playlist's current item, and finally to the default label.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		case R.id.goto_current_track:
			handled = true;
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			saveListPosition();

			expandPlaylist();

			handled = true;

			String eventName = getEventName();

			String label = getString(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);

			break;
		case R.id.share:
			handled = true;

			String nowPlaying = "";

			if (audioService != null && audioService.hasCurrentTrack())
			{
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 &&
						! title.equals(getString(R.string.no_track)))
				{
					nowPlaying = getString(R.string.listening_to, title);
				}

				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.hasShareableUri())
				{
					if (nowPlaying.length() > 0)
						nowPlaying += " ";

					nowPlaying += audioItem.uri;
				}

			} else {
				if (playlist != null &&
						playlist.getCurrentIndex() != -1)
				{
					AudioItem currentItem = playlist.getCurrentItem();
					nowPlaying = buildNowPlayingText(currentItem);
				}
			}

			if (nowPlaying.length() == 0)
			{
				String defaultName = TrackLabels.getLabel(this,
						defaultAudioType);

				// Example: nothing playing and no current track, so the text is listening_to
				// filled with the default label.
				nowPlaying = getString(R.string.listening_to, defaultName);
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
			startActivity(intent);
			break;
		case R.id.stop:
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						this,
						audioService.getClass());
				startService(stopIntent);
			}

			handled = true;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.shuffle_mode_off:
			setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause so restoreListPosition can scroll back after the
	 * list is rebuilt.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Sets the shuffle mode on both the activity's and the service's playlist, persists it in the
	 * named preferences file, and toasts only when text is given.
	 */
	private void setPlaybackOrder(Playlist.ShuffleMode playbackOrder,
								  String successToastText)
	{
		if (playlist != null)
			playlist.shuffleMode = playbackOrder;

		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = playbackOrder;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_PLAYBACK_ORDER_PREF,
						playbackOrder.name());
				editor.commit();
			}
		}

		if (successToastText != null && successToastText.length() > 0)
		{
			showToast(successToastText);
		}

		return;
	}


	@Override
	protected final boolean shouldShowAds() {
		return adChecker.isEnabled(this, "none");
	}


	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);
	}

	/**
	 * Builds the controls and list, restores dialog state, then chooses the playlist source: a
	 * manager load for expandable playlists, or a direct build from resource arrays. When the
	 * manager is already busy, it only restores flags and shows refresh progress during an
	 * expansion.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		Intent intent = null;

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);

		ViewStub labelStub =
				(ViewStub)findViewById(R.id.music_controls);
		if (labelStub != null)
		{
			labelStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			labelStub.setInflatedId(View.NO_ID);

			View inflatedView = labelStub.inflate();

			if (inflatedView == null)
			{
				labelStub.setVisibility(View.GONE);
			}
		}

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

		// The layout must contain the recycler; later code uses playlistView without null checks.
		playlistView = (RecyclerView)findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);

		if (defaultAudioType == -1)
			defaultAudioType = TrackLabels.getDefaultIndex(this);

		boolean validPlaylist = false;
		if (icicle != null)
		{
			showingTrackInfo =
					icicle.getBoolean("ShowingTrackInfo");

			lastBadHtml = icicle.getString("LastBad7Html");
			trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			// A pending track info request marks the saved playlist as needed right away.
			if (trackInfoItem != null)
				validPlaylist = true;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");

			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

			statusText = icicle.getString("StatusText");
			if (statusText != null)
			{
				setTitleText(statusText);
			}

			progressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		intent = getIntent();
		// The autoplay extra is read only on first creation, so a rotation does not start the
		// track again.
		if (intent != null && icicle == null)
		{
			autoPlayTrack = intent.getIntExtra(
					"AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		if (!Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Shoutcastradio_1614008021_6f9bac2e79_track_types,
					R.array.Shoutcastradio_1614008021_6f9bac2e79_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A showing dialog or pending info request passes a maximum age of 0; otherwise a
				// saved playlist up to one day old (86400000 ms) is accepted.
				loadPlaylist(showingTrackInfo || validPlaylist ? 0 : 86400000);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(
						this);
				builder.assetFolder =
						"Shoutcastradio_1614008021_6f9bac2e79/radio_playlist_91";
				builder = builder.loadFromResources(this,
						R.array.Shoutcastradio_1614008021_6f9bac2e79_track_files,
						R.array.Shoutcastradio_1614008021_6f9bac2e79_track_titles,
						R.array.Shoutcastradio_1614008021_6f9bac2e79_track_descriptions,
						R.array.Shoutcastradio_1614008021_6f9bac2e79_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = resolvePlaybackOrder();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				populateList();
			}
		} else {
			// After a restore the saved flags stay; only a fresh start recomputes them from the
			// resources.
			if (icicle == null)
			{
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Shoutcastradio_1614008021_6f9bac2e79_track_types,
						R.array.Shoutcastradio_1614008021_6f9bac2e79_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.isExpanding(this))
				startRefreshing();
		}

		// Makes the hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			initialRotation = display.getRotation();

		applyThemeColor(-1);

		return;
	}


	@Override
	public final void loadAds() {
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Binds AudioService with a START intent unless bound or a bind is already pending, and
	 * registers the three local receivers, each guarded so a repeated onStart does not register
	 * twice; the controls are refreshed last.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playbackSource = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceStartRequested) {
			serviceStartRequested = true;
			Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this,
					AudioService.class);

			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
					PLAYER_TYPE_NORMAL);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter;

			filter =
					new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(
						audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter;

			filter =
					new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(
						ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter;

			filter =
					new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008021_6f9bac2e79.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				localBroadcastManager.registerReceiver(
						playlistReceiver, filter);
			}
		}

		refreshPlaybackUi();

		return;
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache task, unbinds, and resets both binding flags so the next onStart binds again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (playlistExpandable &&
				!Shoutcastradio_1614008021_6f9bac2e79_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceStartRequested = false;
		}

		// Receivers are unregistered and set to null so onStart creates and registers new ones.
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (timeView != null)
		{
			timeView.removeCallbacks(progressUpdater);
		}

		// Cached views are cleared here and looked up again on next use.
		titleView = null;

		seekBar = null;

		stopRefreshing();

		return;
	}

	/**
	 * Cancels a running info fetch, drops the service reference and stops the blinker before the
	 * superclass tears the activity down.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (blinker != null)
		{
			blinker.stop();
		}

		super.onDestroy();
		return;
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	public void onResume()
	{
		super.onResume();

		return;
	}
	/**
	 * Play hands this playlist to the service and plays its current index, or 0 without a
	 * playlist. Previous and next go through the service only while it plays this playlist;
	 * otherwise they just move the selection and redraw the list.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE_NORMAL;
					Intent intent = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX",
							trackIndex);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE",
							PLAYER_TYPE_NORMAL);
					startService(intent);

					String eventName = getEventName();
					String label = getString(R.string.Shoutcastradio_1614008021_6f9bac2e79_activity_title);
				}
			} else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev)
			{
				if (isServicePlayingPlaylist())
				{
					Intent backIntent = new Intent(audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(backIntent);
				} else {
					if (playlist != null)
					{
						playlist.moveToPrevious();
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next)
			{
				if (isServicePlayingPlaylist())
				{
					Intent forwardIntent = new Intent(audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(forwardIntent);
				} else {
					if (playlist != null)
					{
						playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle)
			{
				if (resolvePlaybackOrder() ==
						Playlist.ShuffleMode.SEQUENTIAL)
				{
					setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat)
			{
				// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without
				// a playlist it starts from OFF.
				Playlist.RepeatMode repeatMode =
						playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch (repeatMode)
				{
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
			}
		}

		return;
	}
	/**
	 * Keys in the shared preferences file named by PREFERENCES_NAME, written by setRepeatMode and
	 * setPlaybackOrder.
	 */
	public final static String PLAYLIST_REPEAT_MODE_PREF = "REPEAT_MODE";
	public final static String PLAYLIST_PLAYBACK_ORDER_PREF = "PLAYLIST_MODE";

	public static final String PREFERENCES_NAME =
			"com.bravetia.rusv.russianbible.app2021.AudioActivity";

	/**
	 * Context-menu group ids decoded in onContextItemSelected; the three sound groups 1 to 3 also
	 * serve as permission request codes.
	 */
	private static final int MENU_GROUP_TRACK_INFO = 6;

	public final static int MENU_GROUP_SET_RINGTONE = 1;

	public final static int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;

	public final static int MENU_GROUP_SET_ALARM_SOUND = 3;

	public final static int MENU_GROUP_SHARE_ITEM = 4;

	public final static int MENU_GROUP_PLAY_FROM_PHONE = 11;

	public final static int MENU_GROUP_ADD_TO_CACHE = 12;

	public final static int MENU_GROUP_CANCEL_CACHE = 13;

	public final static int MENU_GROUP_HEAR_TRACK = 14;

	public final static int MENU_GROUP_PLAY_TRACK = 15;

	public final static int MENU_GROUP_PAUSE_TRACK = 16;

	public final static int MENU_GROUP_STOP_TRACK = 17;

	public final static int MENU_GROUP_UNLOAD_TRACK = 18;

	public final static int MENU_GROUP_DELETE_FROM_PHONE = 19;
}
