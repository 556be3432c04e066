/*
 * Drives a radio-style playlist screen. It builds a playlist from resource arrays or gets one from
 * a separate playlist-manager service, shows it in a RecyclerView, and hands playback to a bound
 * AudioService through start-service intents with player type 3. Playback feedback comes back as
 * local broadcasts, which AudioServiceReceiver turns into title, time, seek bar and play/pause
 * updates, but only while the service holds this screen's playlist (isPlayingPlaylist). Playlist
 * load, expand and save results come back through PlaylistManagerReceiver, which swaps in the new
 * list and syncs it to the service. The service bind and all three receivers are set up in onStart
 * and undone in onStop, and context-menu actions cover track info dialogs, sharing, cache
 * downloads and setting a track as a phone sound behind permission checks.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.Manifest;
import android.annotation.TargetApi;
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
 * An activity that also receives its own button clicks and the adapter's row click and row
 * context-menu callbacks. The service-facing fields below are filled asynchronously (by service
 * connection and broadcasts), so most methods null-check them before use.
 */
@SuppressWarnings("deprecation")
public class Shoutcastradio_1614005733_587d255413 extends AndromoActivity
    implements View.OnClickListener,
		PlaylistAdapter.TrackClickListener,
		PlaylistAdapter.TrackMenuListener {
    private static boolean autoStartEnabled = true;
    /**
     * Static, so it is shared by every instance; shouldShowAds asks it whether ads are enabled for
     * this screen.
     */
    private static AdHelper licenseChecker = new AdHelper();

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced by applyToolbarTheme, which onCreate calls, before the play, pause and stop icons
     * and the title and time text are tinted with it.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

	/**
	 * True while the track info dialog (id 2) should be filled. It is saved across recreation;
	 * onCreate then asks for a fresh playlist load (max age 0), and onPrepareDialog only populates
	 * the dialog when it is set.
	 */
	boolean showingTrackInfo;

	/**
	 * Text for the track info dialog. showTrackInfo fills these fields, onSaveInstanceState and
	 * onCreate carry them across recreation, and onPrepareDialog hides any section whose string is
	 * null or empty.
	 */
	String trackInfoTitle;
	String trackInfoShoutcast;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	/**
	 * Vertical offset of the info dialog's scroll view, captured when state is saved and reapplied
	 * by a posted scrollTo in onPrepareDialog.
	 */
	int    trackInfoScrollY;
    private View   trackInfoView;
	/**
	 * Compared with a live stream's URI by hasChangedHtml; when the two are equal, the info dialog
	 * skips the network lookup and shows empty stream info. Being volatile, a write on one thread
	 * is seen by later reads on any other.
	 */
	volatile String lastBadHtml;
	/**
	 * Item whose info is being fetched; set from the context menu before the progress dialog is
	 * shown, and cleared when the lookup finishes, is cancelled or fails. A non-null value in a
	 * saved bundle means a lookup was under way, which onCreate treats like an open info dialog.
	 */
	AudioItem gettingTrackInfoItem;

	/**
	 * The running info lookup, kept so onDestroy and the progress dialog's cancel listener can
	 * cancel it.
	 */
	TrackInfoTask trackInfoTask;
	private Playlist            playlist;
    private PlaylistLoader playbackController;

    private AudioCacheService audioCacheService;
	private boolean           cacheServiceBound;
	private AudioServiceReceiver audioServiceReceiver;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
	private String statusText;
	private Toast statusToast = null;

	/**
	 * serviceBinding stops onStart from issuing a second bindService while one is pending;
	 * serviceBound turns true only in onServiceConnected. onStop clears both after unbinding so
	 * the next onStart binds again.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Gate the ringtone, notification and alarm entries in the track context menu, and their
	 * handling in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;

	private int controlsBackgroundColor;

    private AudioService audioService;
    /**
     * Track index from the AutoPlayTrack intent extra, or -1 for none. It is consumed by whichever
     * of onServiceConnected and refreshList first sees both a playlist and the service;
     * autoPlayPending asks for track 0 instead.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
	/**
	 * True when the list comes from the playlist-manager service rather than being built directly
	 * from resources; it decides whether onStop saves the list and whether onRestart reloads or
	 * re-expands it.
	 */
	private boolean playlistExpandable;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	private boolean contextShareEnabled = true;
	private boolean shareActionVisible = true;
    private boolean titleBlinkVisible = false;

    /**
     * Constructed on the thread that creates the activity, so runnables that showTrackInfo and
     * onPrepareDialog post through it run on the UI thread.
     */
    private final Handler handler = new Handler();

	private PlaylistManagerReceiver playlistManagerReceiver;

	private MenuItem refreshMenuItem;
	/**
	 * needRefreshAction decides whether the options menu keeps the refresh item. progressActive
	 * records a refresh that started before that item existed, so onCreateOptionsMenu can expand
	 * its action view once the menu is built.
	 */
	private boolean needRefreshAction;
	private boolean progressActive;

	/**
	 * -1 until onCreate takes TrackLabels' default; the index feeds the fallback share text.
	 */
	int titleResId = -1;

	/**
	 * Sound type (1 ringtone, 2 notification, 3 alarm, as mapped in requestPermissionForSetting)
	 * and playlist position waiting on a permission step. Both return to -1 once the step is
	 * declined, cancelled or completed.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionIndex = -1;
	private int displayRotation = -1;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Each tick flips the time label between visible and invisible. It is started when playback
	 * pauses so the elapsed time flashes, and stopped with the label forced visible on Preparing,
	 * Playing and Stopped.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Polls the service: writes the position to the seek bar when there is one and always to the
	 * time label, then reschedules itself after 1000 ms only while the service reports playing, so
	 * a pause or stop ends the loop. A position of -1 is shown as 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int seekPosition;

			if (audioService != null) {
				if (seekBar != null) {
					seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	private AudioServiceConnection audioServiceConnection = new AudioServiceConnection();

	private AudioCacheServiceConnection cacheServiceConnection = new AudioCacheServiceConnection();


	/**
	 * Receives SetRingtoneService's success and error broadcasts while the activity is between
	 * onStart and onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Maps the audio service's local broadcasts onto the controls. Every action is dropped unless
	 * the service is playing this screen's playlist, so playback started elsewhere doesn't
	 * overwrite this screen's title or time.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!Shoutcastradio_1614005733_587d255413.this.isPlayingPlaylist()) {
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action)) {
				String sState = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws when the state extra is missing or names no PlaybackState,
				// so every STATE_CHANGED sender must include a valid name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(sState);

				switch (state) {
				// Preparing switches to the pause button early and resets the seek bar and time to
				// zero so the previous track's position isn't left on screen.
				case Preparing: {
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (titleBlinker != null) {
						if (currentTimeView != null) {
							titleBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					setCurrentTimeText("0:00");
				} break;

				// refreshPlaybackState restarts the once-a-second polling, which progressUpdater
				// stops by itself whenever the service isn't playing.
				case Playing: {
					refreshPlaybackState();
					updatePlayPauseButtons(true);
					if (titleBlinker != null) {
						if (currentTimeView != null) {
							titleBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}

				} break;

				// A pause starts the blinking time label and shows the play button.
				case Paused:
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						titleBlinker.start();
					}
					break;

				// The seek bar is looked up again because onStop nulls it. The title is cleared
				// only when it shows something other than the no-track text, so that placeholder
				// survives a stop.
				case Stopped:
					if (seekBar == null) {
						seekBar = (SeekBar)findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}

					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					if (titleBlinker != null) {
						if (currentTimeView != null) {
							titleBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				default:
					break;
				}

				// Each row is rebound after any state change.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action)) {
				int seekPosition;

				if (seekBar != null) {
					seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				} else {
					seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

				// An empty or missing text falls back to the no-track string. A non-empty text
				// arriving after the service has stopped is blanked, unless the title already
				// shows the no-track text, matching what the Stopped case does.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else {
					if (audioService != null &&
							audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
							statusText != null &&
							!statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}

				setTrackTitle(nowPlaying);
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action)) {
				// A null message leaves the current title in place.
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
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
	 * Reacts to the playlist manager. LOADED and EXPANDED install its current playlist on this
	 * screen and in the service; NOT_LOADED falls back to expanding from resources; an expansion
	 * error only stops the refresh indicator.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before playlist is replaced: the later setPlaylist call runs only if
				// the service has no playlist or holds the list this screen showed until now.
				boolean mustUpdateView = (audioService != null) &&
						((audioService.getPlaylist() == null) ||
								audioService.getPlaylist().isSameAs(playlist));
				// Repeat is reset to OFF on each load, while shuffle is carried over from the
				// previous list, else the service, else SEQUENTIAL.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistOrder();

				Playlist pl = Shoutcastradio_1614005733_587d255413_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					showAudioList(playlist);

					Shoutcastradio_1614005733_587d255413.this.refreshList();
					// Only the LOADED path saves here; the EXPANDED path doesn't, since
					// expandPlaylist already asks the manager to save after expanding.
					savePlaylist();

					if (mustUpdateView) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

                    refreshPlaybackState();

                    if (audioService != null && isPlayingPlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
				}
			} else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too-old saved list is rebuilt by expanding from the resource
				// arrays.
				Shoutcastradio_1614005733_587d255413.this.expandPlaylist();
			} else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean mustUpdateView = (audioService != null) &&
						((audioService.getPlaylist() == null) ||
								audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistOrder();

				Playlist pl = Shoutcastradio_1614005733_587d255413_PlaylistManager.getCurrentPlaylist();
				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					showAudioList(playlist);

					Shoutcastradio_1614005733_587d255413.this.refreshList();
					
					if (mustUpdateView) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				
				// Runs even when the manager has no current playlist, so the spinner never stays
				// on after an expansion reply.
				stopRefreshIndicator();
			} else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Enum.valueOf throws on a status name PlaylistStatus doesn't have; only
				// ERROR_EXPANDING changes the screen.
				String sStatus = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (sStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
					switch (status) {
						case ERROR_EXPANDING:
							Shoutcastradio_1614005733_587d255413.this.stopRefreshIndicator();
							break;

						default:
							break;
					}
				}
			}
		}
	}


	/**
	 * Ends an info lookup: drops the task reference and the in-flight item, then on the UI thread
	 * removes the progress dialog (id 3), builds the title and stream-status text, and opens the
	 * info dialog (id 2). Artist, album and year are set to empty here, so those sections are
	 * hidden on this path.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo streamInfo) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					String newLine = System.getProperty("line.separator");

					Shoutcastradio_1614005733_587d255413.this.removeDialog(3);

					// A null result, or the object ShoutcastInfo.empty() returns (compared with
					// ==), gives just the item title and no stream section.
					if (streamInfo == null || streamInfo == ShoutcastInfo.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					} else {
						if (streamInfo.getSongTitle().length() > 0) {
							// Example: item title "A" and song title "B" give "A", two line
							// separators, then "B"; an empty song title leaves just "A".
							trackInfoTitle = item.title + newLine + newLine + streamInfo.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}

						// Status reads online for any nonzero streamStatus; the other lines are
						// format strings filled with the current, unique, peak and maximum
						// listener counts and the bitrate, separated by line separators.
						trackInfoShoutcast =
								(streamInfo.streamStatus != 0 ? getString(R.string.metadata_status_online): getString(R.string.metadata_status_offline)) + newLine +
										getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + newLine +
										getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + newLine +
										getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + newLine +
										getString(R.string.metadata_bitrate, streamInfo.bitrate);
					}

					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					Shoutcastradio_1614005733_587d255413.this.showDialog(2);
					Shoutcastradio_1614005733_587d255413.this.hasChangedHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Static bridge that lets code outside this class reach the private showTrackInfo on a given
	 * activity.
	 */
	static void showStreamInfo(Shoutcastradio_1614005733_587d255413 activity, AudioItem item, ShoutcastInfo streamInfo) {
		activity.showTrackInfo(item, streamInfo);
	}

	/**
	 * True only for a non-null string that differs from lastBadHtml; null returns false. Example:
	 * with lastBadHtml null, any non-null URI returns true.
	 */
	private boolean hasChangedHtml(String html) {
		boolean changed = false;

		if (html != null) {
			changed = !html.equals(lastBadHtml);
		}

		return changed;
	}

	/**
	 * False when the cache service isn't connected or the name is null or empty; otherwise checks
	 * whether a file exists at the path the cache service gives for that name.
	 */
	private boolean cachedFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	// Hands the reloaded playlist to the service, keeping its current track selected.
	private void showAudioList(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// When the service's list equals the one on screen, no index remapping is needed.
				// Otherwise the service must hold the same list as newPlaylist, or the method
				// returns without handing anything over.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					// Prefer the service's own index; if it is -1 or no longer points at the item
					// the service is playing, look that item up in newPlaylist with indexOf, then
					// by URI. Example: service index 4 while the playing item now sits at 2 in the
					// reloaded list gives index 2.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Carries the service's playback state onto the new list so rows can show it.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * The list is stored as the manager's current playlist before the SAVE request starts,
	 * together with the JSON file name to write to.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1614005733_587d255413_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005733_587d255413_playlist.json");
		Shoutcastradio_1614005733_587d255413_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Below API 23 there is no runtime write-settings grant to check, so it returns true.
	 */
	private boolean canWriteSettings() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				? Settings.System.canWrite(this) : true);
	}

	/**
	 * First step of setting a sound: remembers type and index, then offers to open the system
	 * write-settings screen. The result comes back in onActivityResult with request code 50, which
	 * resumes the flow; declining or cancelling resets both pending values to -1.
	 */
	private void requestWriteSettings(final int type, final int index) {
		pendingPermissionType = type;
		pendingPermissionIndex = index;

		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@TargetApi(Build.VERSION_CODES.M)
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// A package URI opens the write-settings page for this app
								// specifically.
								intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
								startActivityForResult(intent, 50);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingPermissionIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionIndex = -1;
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissionForSetting(final int type, final int index) {
		pendingPermissionType = type;
		pendingPermissionIndex = index;

		if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Shoutcastradio_1614005733_587d255413.this,
												new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionType);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingPermissionType = -1;
										pendingPermissionIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		} else {
			switch (type) {
			case 1:
				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			}

			pendingPermissionType = -1;
			pendingPermissionIndex = -1;
		}
	}


    /**
     * Finishes setup once bindService completes: stores the service, refreshes the controls,
     * restarts blinking if paused, reconciles playlists, then runs any pending autoplay.
     */
    private class AudioServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the bound service returns a ServiceBinder.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            refreshPlaybackState();

			if (audioService != null && isPlayingPlaylist()) {
				if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
			}

            // An empty service takes this screen's list. If the service already holds the same
            // list, this screen adopts the service's instance, so both refer to one object and
            // share its current index, and the adapter is switched to it.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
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

                // An explicit track index wins over the pending play-from-start request; both are
                // cleared once used.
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
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last reference.
            serviceBound = false;
        }
    }



    /**
     * After connecting, the cache service is given its working name and then this screen's own
     * cache file through mergeAndLoad.
     */
    private class AudioCacheServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentName("audio_cache.dat");
            audioCacheService.mergeAndLoad("Shoutcastradio_1614005733_587d255413_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            playbackController = null;
        }
    }

	/**
	 * Resyncs the controls from the service, but only for this screen's playlist. The title is
	 * fetched only while the title view is unresolved (onStop and playTrack null it), and any
	 * pending progressUpdater on the time view is removed before a new one is posted, so repeated
	 * calls don't stack polling loops there.
	 */
	private void refreshPlaybackState() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.removeCallbacks(progressUpdater);
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setCurrentTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Shows pause while playing and play otherwise; the flag is forced false unless the service
	 * holds this screen's playlist. Buttons are looked up lazily because the controls are inflated
	 * from a stub.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlayingPlaylist();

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

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setActivityTitle(R.string.Shoutcastradio_1614005733_587d255413_activity_title);

		// The controls layout is inflated into the music_controls stub; with NO_ID as the inflated
		// id, the inflated root keeps whatever id its own layout gives it.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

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

		boolean getTrackInfo = false;

		// Picks the default label index once; it is used when share text has nothing more
		// specific.
		if (titleResId == -1) {
			titleResId = TrackLabels.getDefaultIndex(this);
		}

		// Restores the info dialog, status and refresh state after recreation; the
		// StartProgressWhenActionReady key maps back to progressActive.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			gettingTrackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
			getTrackInfo = gettingTrackInfoItem != null;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressActive = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// AutoPlayTrack is read only on a fresh start, not after recreation.
		if (intent != null && icicle == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// While the manager is still loading or expanding, no new request is sent. On a fresh
		// start the expandability check is redone (the bundle supplies it otherwise), and the
		// spinner shows if an expansion is in progress.
		if (Shoutcastradio_1614005733_587d255413_PlaylistManager.isLoadingOrExpanding(this)) {
			if (icicle == null) {
				needRefreshAction = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1614005733_587d255413_track_types,
						R.array.Shoutcastradio_1614005733_587d255413_track_files);
				playlistExpandable = needRefreshAction;
			}
			if (Shoutcastradio_1614005733_587d255413_PlaylistManager.isExpanding(this)) {
				setRefreshIndicatorStarted();
			}
		} else {
			// A manager-backed list is loaded from the saved file with a max age of 86,400,000 ms,
			// which is 24 hours, or 0 when the info dialog is open or a lookup was under way.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1614005733_587d255413_track_types,
					R.array.Shoutcastradio_1614005733_587d255413_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = showingTrackInfo || getTrackInfo ? 0 : 86400000L;
				loadPlaylist(maxAge);
			} else {
				// Otherwise the list is built right away from the resource arrays and shown
				// without going through the manager.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614005733_587d255413/radio_playlist_70";
				builder = builder.loadFromResources(this,
						R.array.Shoutcastradio_1614005733_587d255413_track_files,
						R.array.Shoutcastradio_1614005733_587d255413_track_titles,
						R.array.Shoutcastradio_1614005733_587d255413_track_descriptions,
						R.array.Shoutcastradio_1614005733_587d255413_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getPlaylistOrder();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = this.getClass().getName();
				playlist = builder.build();
				refreshList();
			}
		}

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager wmgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wmgr.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 asks applyToolbarTheme to take the tint color from the toolbar theme.
		applyToolbarTheme(-1);
	}

	@Override
	public void onDestroy() {
		// Cancels any info lookup so its result isn't delivered to a destroyed activity, and stops
		// the blinker.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackInfoItem = null;
		audioService = null;
		if (titleBlinker != null) {
			titleBlinker.stop();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614005733_587d255413_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		PlayerType playerType = PodcastPreferences.getPlayerType(this);
		this.playerType = playerType;


		// Bind only when neither bound nor binding; the START intent also carries player type 3.
		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;
				Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START",
						null, this, AudioService.class);
				startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Each receiver is created and registered only when onStop has cleared it, so repeated
		// onStart calls never register one twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Updates the controls from whatever service reference is already held; a fresh bind
		// updates them again in onServiceConnected.
		refreshPlaybackState();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Shoutcastradio_1614005733_587d255413_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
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

		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}

		// Dropping these view references makes the next lookups find them again after a restart.
		trackTitleView = null;
		seekBar = null;

		stopRefreshIndicator();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50: returning from the system's write-settings screen
		if (requestCode == 50) {
			// Write access now granted moves on to the storage-permission step with the remembered
			// type and index; without it, the request is dropped.
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
					requestPermissionForSetting(pendingPermissionType, pendingPermissionIndex);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingPermissionType = -1;
		pendingPermissionIndex = -1;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play always pushes this screen's playlist into the service, then starts the
			// service's play action at the playlist's current index, or 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
					Intent next = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					next.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					next.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(next);
					getEventName();
					getString(R.string.Shoutcastradio_1614005733_587d255413_activity_title);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent next = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(next);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent next = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(next);
				}
			} else if (id == R.id.prev) {
				// While this playlist is playing, the service moves to the previous track;
				// otherwise only the local current index changes and rows are redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					Intent next = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(next);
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
				// Same split as previous: the service advances when it plays this list, else only
				// the local index moves.
				if (isPlayingPlaylist()) {
					Intent next = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(next);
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
				// Toggles between SEQUENTIAL and SHUFFLE based on the current order and shows the
				// matching toast.
				if (getPlaylistOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; with no playlist the cycle
				// starts from OFF.
				Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch (mode) {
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
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressActive) {
				setRefreshIndicatorStarted();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
			}
			break;

		// Saves the scroll position, then re-expands the playlist from resources; the new list
		// arrives through PLAYLIST_EXPANDED.
		case R.id.refresh:
			{
				saveListPosition();
				expandPlaylist();
				getEventName();
				getString(R.string.Shoutcastradio_1614005733_587d255413_activity_title);
				result = true;
			}
			break;

		// Share text prefers the service's now-playing text (skipping the no-track placeholder)
		// plus a shareable URI; without a current service track it describes the playlist's
		// current item; an empty text falls back to the listening-to label.
		case R.id.share:
			{
				String title = "";

				if (audioService != null && audioService.hasCurrentTrack()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 &&
							!nowPlaying.equals(getString(R.string.no_track))) {

						title = getString(R.string.listening_to, nowPlaying);
					}

					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.hasShareableUri()) {
						if (title.length() > 0) {
							title = title + " ";
						}
						title = title + audioItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					title = describeTrack(playlist.getCurrentItem());
				}

				String msg = title.length() == 0
						? getString(R.string.listening_to, TrackLabels.getLabel(this, titleResId)) : title;

				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(intent);
				result = true;
			}
			break;

		case R.id.stop:
			{
	 			if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
	 			}
				result = true;
			}
			break;

		// These shuffle cases leave result false, so the item is also passed to the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;

		// Repeat choices apply only when a playlist exists.
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		}

		return result || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public final void onTrackClick(int position) {
		// Negative positions, such as the -1 RecyclerView reports for a row with no adapter
		// position, are ignored.
		if (position < 0) {
			return;
		}

		playTrack(position);
		getEventName();
		getString(R.string.Shoutcastradio_1614005733_587d255413_activity_title);
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
		// Entries use the group id for the action and the item id for the playlist position, which
		// onContextItemSelected decodes. Info is offered only for an existing item, and the
		// ringtone entry also needs a device with telephony.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneEnabled && isPhoneCapable()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationSoundEnabled) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmSoundEnabled) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (contextShareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index;
		AudioItem trackItem;
		Intent intent;
        boolean advanced = false;

		// The item id carries the track index; -1 means the entry doesn't belong to a track and
		// goes to the superclass.
		if ((index = item.getItemId()) == -1) {
			return super.onContextItemSelected(item);
		}		
		
		switch (item.getGroupId()) {
		// Sound entries go through write-settings first when it isn't granted, then the storage
		// permission, and end in setAsSound.
		case 1:
			if (ringtoneEnabled) {
				if (canWriteSettings()) {
					requestPermissionForSetting(1, index);
				} else {
					requestWriteSettings(1, index);
				}
			}
			break;

		case 2:
			if (notificationSoundEnabled) {
				if (canWriteSettings()) {
					requestPermissionForSetting(2, index);
				} else {
					requestWriteSettings(2, index);
				}
			}
			break;

		case 3:
			if (alarmSoundEnabled) {
				if (canWriteSettings()) {
					requestPermissionForSetting(3, index);
				} else {
					requestWriteSettings(3, index);
				}
			}
			break;

		// Shares the described track; failures to find a playlist or item show a toast instead.
		case 4:
			if (contextShareEnabled) {
				intent = null;
	
				if (playlist != null) {
					trackItem = playlist.getItem(index);
					if (trackItem != null) {
						String title = describeTrack(trackItem);
						String msg = title.length() == 0
								? getString(R.string.listening_to, TrackLabels.getLabel(this, titleResId)) : title;

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, msg);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}	
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;

		// For a downloadable, non-live track, starts a download with a pending intent that can
		// play that index in the audio service, carrying playlist id, manager prefix, title and a
		// pending intent to reload the saved playlist. Each pending intent gets a new IdGenerator
		// request code so they don't match and replace each other. Without a connected cache
		// service the download is requested through a start-service intent.
		case 11:
			if (playlist != null) {
				trackItem = playlist.getItem(index);
				if (trackItem != null && (trackItem.isDownloadable() && !trackItem.type.isLiveStream())) {
					int pendingIntentId = IdGenerator.next();

					Playlist tmpPlaylist = this.playlist;
					String trackTitle = trackItem.title;

					Intent listIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null,
							this, AudioService.class);
					listIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
					listIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					if (tmpPlaylist != null) {
						listIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", tmpPlaylist.id);
					}
					listIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1614005733_587d255413_PlaylistManager.getActionPrefix());
					if (trackTitle != null && !trackTitle.isEmpty()) {
						listIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", trackTitle);
					}
					Intent playlistLoadIntent = Shoutcastradio_1614005733_587d255413_PlaylistManager.createLoadIntent(this,
							"Shoutcastradio_1614005733_587d255413_playlist.json");
					PendingIntent playlistLoadPendingIntent = PendingIntent.getService(this,
							IdGenerator.next(), playlistLoadIntent, 0);

					listIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT",
							playlistLoadPendingIntent);

					PendingIntent pendingIntent = PendingIntent.getService(this,
							pendingIntentId, listIntent, 0);
					if (pendingIntent != null) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackItem.uri, false, true, pendingIntent);
						} else {
							intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						getEventName();
						getString(R.string.Shoutcastradio_1614005733_587d255413_activity_title);
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;

		// Plain download without autoplay, under the same downloadable, non-live check.
		case 12:
			if (playlist != null) {
				trackItem = playlist.getItem(index);
				if (trackItem != null && (trackItem.isDownloadable() && !trackItem.type.isLiveStream())) {
					if (audioCacheService != null) {
						audioCacheService.download(trackItem.uri);
					} else {
						intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;

		// Cancel needs a connected cache service; there is no intent fallback.
		case 13:
			if (playlist != null && audioCacheService != null) {
				trackItem = playlist.getItem(index);
				if (trackItem != null) {
					audioCacheService.cancelDownload(trackItem.uri);
				}
			}
			break;

		// Both groups simply play the chosen index.
		case 14:
		case 15:
			playTrack(index);
			getEventName();
			getString(R.string.Shoutcastradio_1614005733_587d255413_activity_title);
			break;

		// Pause and stop act only when the service holds this playlist and the index is its
		// current track.
		case 16:
			if (audioService != null && playlist != null) {
				boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
				boolean canAct = isPlaying && playlist.isCurrentIndex(index);

				if (canAct) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;

		case 17:
			if (audioService != null && playlist != null) {
				boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
				boolean canAct = isPlaying && playlist.isCurrentIndex(index);

				if (canAct) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;

		// Resets stored progress for the track to 0; if it is the current track of the list being
		// played, playback stops first. Rows are redrawn only when something was done.
		case 18:
			if (audioService != null && playlist != null) {
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                    }
                    advanced = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getItemUri(index), 0);
                    advanced = true;
                }

                if (advanced) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
			}
			break;

		// Deletes the cached copy, directly or through a start-service intent.
		case 19:
			if (playlist != null) {
				trackItem = playlist.getItem(index);
				if (trackItem != null) {
					if (audioCacheService != null) {
						audioCacheService.delete(trackItem.uri);
					} else {
						intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", trackItem.uri);
						startService(intent);
					}
				}
			}
			break;

		// Remembers the item and shows the progress dialog (id 3), whose onPrepareDialog starts
		// the lookup.
		case 6:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(index);
				if (selectedItem != null) {
					gettingTrackInfoItem = selectedItem;
					this.showDialog(3);
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog alertDialog;
		ProgressDialog progressDialog;

		switch (id) {

		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll offset.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			builder = new AlertDialog.Builder(this);
			builder.a();
			builder.setView(trackInfoView);
			builder.a(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Shoutcastradio_1614005733_587d255413.this.showingTrackInfo = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Shoutcastradio_1614005733_587d255413.this.showingTrackInfo = false;
				}
			});

			alertDialog = builder.create();
			return alertDialog;

		case 3:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						gettingTrackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			return progressDialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		final AudioItem item;		
		
		switch (id) {
		case 2:
			// Each section below (title, artist, album, year, stream, description) hides its
			// heading, divider and text when the value is null or empty; the title instead falls
			// back to the no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String str;

					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						str = trackInfoTitle;
					} else {
						str = getString(R.string.track_has_no_title);
					}

					textView.setText(str);
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					} 
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					} 
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The saved offset is applied after layout by posting to the scroll view,
						// and only when the description section is visible.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, Shoutcastradio_1614005733_587d255413.this.trackInfoScrollY);
								}
							});
						}
					}
				}
			}
			break;

		case 3:
			// Without an item there is nothing to fetch, so a failure toast is posted.
			if (gettingTrackInfoItem == null) {
				if (handler != null) {
					handler.post(new Shoutcastradio_1614005733_587d255413_TrackInfoFailedToast(this));
				}
			} else {
				item = gettingTrackInfoItem;
				// Live streams query the stream status unless the URI equals lastBadHtml, in which
				// case empty info is shown at once without a request.
				if (item.type.isLiveStream()) {
					if (hasChangedHtml(item.uri)) {
						gettingTrackInfoItem = item;
						Shoutcastradio_1614005733_587d255413_StreamInfoListener cb = new Shoutcastradio_1614005733_587d255413_StreamInfoListener(this, item);

						StreamInfoTask streamTask = new StreamInfoTask(cb);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] {item.uri});
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					gettingTrackInfoItem = item;

					Shoutcastradio_1614005733_587d255413_TrackInfoReceiver cb = new Shoutcastradio_1614005733_587d255413_TrackInfoReceiver(this, item);

					// Non-asset items are read remotely by URI. Assets are opened from the
					// playlist's asset folder, or this screen's default folder with no playlist,
					// prefixed unless the folder is empty. Example: folder F and uri a.mp3 give
					// F/a.mp3.
					if (!item.isAsset()) {
						RemoteInfoTask remoteTask = new RemoteInfoTask(cb);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] {item.uri});
					} else {
						AssetInfoTask assetTask = new AssetInfoTask(cb);
						trackInfoTask = assetTask;

						try {
							String fileName = item.uri;
							String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614005733_587d255413/radio_playlist_70";
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}

							AssetFileDescriptor assetFd = getAssets().openFd(fileName);
							assetTask.execute(new AssetFileDescriptor[] {assetFd});
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Shoutcastradio_1614005733_587d255413_TrackInfoWithoutTags(this, item));
							}
						}
					}
				}
			}
			break;
		}
	}

	@Override
	protected final void setContentLayout() {
        this.setContentView(R.layout.audio_main);
	}

	@Override
	protected final boolean shouldShowAds() {
        return licenseChecker.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityTitle() {
        return getString(R.string.Shoutcastradio_1614005733_587d255413_activity_title);
	}

	@Override
	protected final String getActivityTypeName() {
        return "Radio";
	}

	@Override
	public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void loadAds() {
        super.loadAds();
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Shuffle mode comes from the on-screen playlist, then from the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistOrder() {
		Playlist.ShuffleMode shuffleMode = null;

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	
	/**
	 * Fixed-name preferences file where shuffle and repeat choices are stored.
	 */
	private SharedPreferences getPreferences2() {
		return this.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}
	
	/**
	 * Builds share text: the title with album, artist and year in parentheses separated by commas,
	 * plus a shareable URI; with no title it uses the URI. Example: title T, artist A, year Y give
	 * "T (A, Y)" before listening_to wraps it. A null item still returns the wrapper around empty
	 * text.
	 */
	private String describeTrack(AudioItem item) {
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;
		String title = "";
		
		if (item != null) {
			if (item.title != null &&
					item.title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;
				
				title = item.title;

				if (hasAlbum || hasArtist || hasYear) {
					title += " ("; 
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}						
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}						
					} else if (hasYear) {
						title += year;
					}
					title += ")";						
				}

				if (item.hasShareableUri()) {
					title = (title.length() > 0 ? title + " " : title) + item.uri;
				}

			} else if(item.uri != null &&
					item.uri.length() > 0) {
				title = item.uri;
			}
		}

		title = getString(R.string.listening_to, title);
		return title;
	}

	/**
	 * Applies the mode to both the on-screen and the service playlist, which may be different
	 * objects, then stores its name under PLAYLIST_MODE with a blocking commit and shows msg when
	 * it isn't empty.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences prefs = getPreferences2();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * The service gets the mode through its setter, the local list by field; the name is stored
	 * under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = getPreferences2();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Reuses one Toast, so quick toggles replace the shown text rather than queueing new toasts.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}
	
	/**
	 * The same click listener goes to both a and b, so it tells the buttons apart by its which
	 * argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).a(onClick).b(onClick).setOnCancelListener(onCancel).create().show();
	}

	/**
	 * Scrolls to the row saved by saveListPosition in the activity's own preferences, or to row 0
	 * when none was saved.
	 */
	private void restoreListPosition() {
		int itemIndex = 0;
        SharedPreferences prefs = this.getPreferences(0);
		if (prefs != null) {
			itemIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(itemIndex);
			}
		}
		
	}
	
	/**
	 * -1, meaning no row is fully visible (for example an empty list), is stored as 0. The
	 * playlist's playback state and current index are written alongside.
	 */
	private void saveListPosition() {
		int itemIndex;
		itemIndex = 0;
		if (layoutManager != null) {
			itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (itemIndex == -1) {
				itemIndex = 0;
			}

			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", itemIndex);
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
	 * Sends the LOAD request with the saved file name and maxAge in milliseconds;
	 * PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1614005733_587d255413_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005733_587d255413_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Seeds the manager with a playlist built with only folder, source, shuffle order, repeat OFF
	 * and owner set, then asks it to expand from the four resource arrays and save afterwards. The
	 * refresh indicator runs until EXPANDED or an expansion error arrives.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1614005733_587d255413_PlaylistManager.class);

		String name = "Shoutcastradio_1614005733_587d255413/radio_playlist_70";
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = name;
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistOrder();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = this.getClass().getName();
		Shoutcastradio_1614005733_587d255413_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1614005733_587d255413_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1614005733_587d255413_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1614005733_587d255413_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1614005733_587d255413_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614005733_587d255413_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		setRefreshIndicatorStarted();
	}

	/**
	 * With no menu item yet, progressActive defers the spinner until onCreateOptionsMenu.
	 */
	private void setRefreshIndicatorStarted() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	private void stopRefreshIndicator() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	/**
	 * Creates the adapter on first use or swaps its playlist, restores the scroll position, then
	 * uses up any pending autoplay request.
	 */
	protected void refreshList() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this,
					this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1614005733_587d255413));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}

		}

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean hasDifferentPlaylist = !playlist.isSameAs(audioService.getPlaylist());

                // Autoplay runs only when the service is stopped, or when it is paused on a
                // different playlist. Either way the request is used up.
                if (audioService.isStopped() || (audioService.isPaused() && hasDifferentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else {
                if (autoPlayPending) {
                    boolean hasDifferentPlaylist = !playlist.isSameAs(audioService.getPlaylist());

                    if (audioService.isStopped() || (audioService.isPaused() && hasDifferentPlaylist)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

	/**
	 * Counts as capable when the telephony service is unavailable; only PHONE_TYPE_NONE counts as
	 * incapable.
	 */
	private boolean isPhoneCapable() {
		boolean isCapable = true;

		TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			int phoneType = mgr.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				isCapable = false;
			}
		}

		return isCapable;
	}

	/**
	 * Throws for anything other than the three RingtoneManager types setAsSound is called with.
	 */
	private String getSoundTypeName(int type) {
		int resID;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			resID = R.string.ringtone;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			resID = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_ALARM:
			resID = R.string.alarm_sound;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return getString(resID);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * statusText is updated even when the view is missing, so it can be saved and compared with
	 * the no-track text.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Sets the index locally, then fetches the item through the adapter; nothing plays without
	 * that item or a service reference. After starting playback it nulls trackTitleView so the
	 * title is looked up again, and binds again if not currently bound, else refreshes the
	 * controls.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent next = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				next.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
				startService(next);
				trackTitleView = null;

				if (!serviceBound) {
					serviceBinding = true;
					bindService(next, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackState();
				}
			}
		}
	}

	/**
	 * Refuses without mounted external storage, for live streams, and for ringtones on devices
	 * without telephony; otherwise sends the item, its asset folder and the sound type to
	 * SetRingtoneService.
	 */
	private void setAsSound(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						String err = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, err, Toast.LENGTH_LONG).show();
					} else if(isPhoneCapable() || type != RingtoneManager.TYPE_RINGTONE) {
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
			String err = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, err, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void applyToolbarColors(int primary, int accent) {
		// primary -1 keeps the controls' current background.
		if (primary != -1) {
			this.controlsBackgroundColor = primary;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(this.controlsBackgroundColor);
			}
		}

		applyToolbarTheme(accent);
	}

	private void applyToolbarTheme(int accent) {
		// accent -1 takes the foreground color of the toolbar theme; with no such theme,
		// primaryColor keeps its previous value.
		if (accent == -1) {
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				Context accentColor = ThemeUtils.createThemedContext(this, themeId);
				accent = ThemeUtils.getForegroundColor(accentColor);
				this.primaryColor = accent;
			}
		} else {
			this.primaryColor = accent;
		}

		this.secondaryColor = this.primaryColor;

		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), this.primaryColor);
		}

		ImageView imageView;

		imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.primaryColor);
		}

		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.primaryColor);
		}

		imageView = (ImageView)findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

    /**
     * True only when the service exists and holds a list isSameAs this screen's playlist; most
     * feedback and controls depend on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

	/**
	 * Always returns radio_event.
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Background pass that reconciles the cache service's records with files on disk and with the
	 * service's playback state for each playlist item. It returns true when any record changed so
	 * onPostExecute can redraw rows, and stops early once cancelled.
	 */
	private static final class CacheSyncTask
			extends AsyncTask<Object,Object,Object> {
		Shoutcastradio_1614005733_587d255413 activity;

		CacheSyncTask(Shoutcastradio_1614005733_587d255413 activity) {
			this.activity = activity;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Boolean result = false;

            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                String uri;
                AudioItem item;
                AudioItem nowPlayingItem;
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean hasPlaylist;
                boolean queueQueuedFiles = CacheSettings.isAutoDownloadEnabled();

                // With a service, the playing item's state is also refreshed and stale PLAYING or
                // STREAMING states on other items are set to STOPPED; without the same playlist,
                // AudioItem.empty() stands in so no item matches.
                if (this.activity.audioService != null) {
                    hasPlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    nowPlayingItem = hasPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

                    for (int i = 0, cnt = this.activity.playlist.size(); i < cnt && !isCancelled(); ++i) {
                        item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            boolean isNowPlayingItem = item.isSameAs(nowPlayingItem);

                            if (this.activity.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);

                                // A record flagged downloaded is demoted when caching is off or
                                // its file is gone; a DOWNLOADED state without the flag is
                                // promoted when the file exists, otherwise reset to NONE.
                                if (cacheItem.downloaded) {
                                    if (!(cachingEnabled && this.activity.cachedFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setDownloaded(uri, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // When auto-download is on, QUEUED items that are downloadable and
                                // not live are handed to the cache service.
                                if (queueQueuedFiles && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING)) {
                                    if (!hasPlaylist || !isNowPlayingItem) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }

                            }

                            // The current item becomes STREAMING or PLAYING while playing, PAUSED
                            // while paused; any other service state leaves its record alone.
                            if (hasPlaylist && isNowPlayingItem) {
                                CacheItem.CacheState state;
                                if (this.activity.audioService.isPlaying()) {
                                    state = this.activity.audioService.isStreaming() ?
                                            CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                } else if (this.activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    continue;
                                }
                                this.activity.audioCacheService.setState(uri, state);
                                result = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the downloaded-flag and file checks run; items that
                    // need no change are skipped.
                    for (int i = 0, cnt = this.activity.playlist.size(); i < cnt && !isCancelled(); ++i) {
                        item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            if (this.activity.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (cachingEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setDownloaded(uri, false);
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setDownloaded(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                result = true;
                            }
                        }
                    }
                }
			} else if (this.activity.playlist != null) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean updateList = (Boolean)result;

			// Rows are redrawn only when the pass changed something and a RecyclerView is present.
			if (!isCancelled() && updateList && this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
