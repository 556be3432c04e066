/*
 * Activity that shows a radio playlist, drives playback through a bound audio service and keeps
 * the control bar and list in step with that service. The playlist is either built at once from
 * string-array resources or, when those resources call for expansion, loaded, expanded and saved
 * by a separate playlist manager service that answers through local broadcasts. onStart binds the
 * audio service and registers three local receivers, and onStop unregisters them and unbinds if
 * the connection had completed. audioService is null until the connection callback runs, so most
 * code checks it before use. Commands go to the service as intents, while state, position and
 * now-playing text come back as broadcasts that only count when the service holds a playlist that
 * isSameAs this one.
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

public class Shoutcastradio_1614009742_a1b6463637 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	private static boolean enabledByDefault = true;

	/**
	 * Static, so every instance of this activity shares it; shouldShowAds asks it with the key
	 * "none".
	 */
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	/**
	 * Registered in onStart and unregistered and set to null in onStop, so a non-null value means
	 * it is currently registered; audioReceiver and playlistReceiver follow the same rule.
	 */
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 until onCreate fills it from TrackLabels.getDefaultIndex; it picks the fallback label
	 * used in share text when no track title can be built.
	 */
	int themeIndex = -1;

	/**
	 * Code of a ringtone request (1 ringtone, 2 notification, 3 alarm) that is waiting on a
	 * rationale dialog, a system permission prompt or the write-settings screen; -1 means nothing
	 * is pending.
	 */
	private int pendingRequestCode = -1;

	/**
	 * Playlist index that goes with pendingRequestCode; every exit of the permission flow sets
	 * both back to -1 together.
	 */
	private int pendingTrackIndex = -1;

	/**
	 * In onStop the task is cancelled and the field set to null.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Comes from the binder in serviceConnection. It stays null before the first connection and is
	 * set to null again in onDestroy.
	 */
	private AudioService audioService;

	/**
	 * Set by cacheConnection. While it is null, the download and delete actions start
	 * AudioCacheService with an intent instead of calling it directly.
	 */
	private AudioCacheService audioCacheService;

	/**
	 * True only between onServiceConnected and onServiceDisconnected or onStop; onStop calls
	 * unbindService only while it is true.
	 */
	private boolean serviceBound = false;

	/**
	 * Set when bindService is called, so onStart does not bind a second time while an earlier bind
	 * has not yet connected; onStop clears it with serviceBound.
	 */
	private boolean bindRequested = false;

	private boolean cacheBound;

	/**
	 * These three flags decide both whether a context menu entry is added and whether
	 * onContextItemSelected acts on its group; all three start false.
	 */
	private boolean ringtoneAllowed = false;

	private boolean notificationAllowed = false;

	private boolean alarmAllowed = false;

	/**
	 * Gates the share entry of the track context menu (group 4) and its handling.
	 */
	private boolean shareAllowed = true;

	/**
	 * Decides in onCreateOptionsMenu whether the share action is kept and shown in the app bar or
	 * removed.
	 */
	private boolean showShareAction = true;

	private AudioServiceReceiver audioReceiver;

	/**
	 * True when the track resources describe a playlist that the playlist manager has to expand.
	 * In that case onCreate loads the playlist through that service, onRestart reloads or
	 * re-expands it, and onStop saves it. It is kept across recreation under PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;

	/**
	 * When true, track 0 is played once both the service and the playlist are ready. onCreate
	 * resets it to false, and onServiceConnected and refreshPlaylistView clear it after acting on
	 * it.
	 */
	private boolean autoPlayPending;

	/**
	 * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Flipped on every blink tick and decides whether the next tick shows or hides the time label.
	 */
	private boolean titleBlinkVisible = false;

	/**
	 * Created with the thread that builds the activity, which is the main thread, so runnables
	 * posted to it, such as the one in showTrackInfo, can touch views and dialogs.
	 */
	private final Handler handler = new Handler();

	protected RecyclerView recyclerView;

	protected LinearLayoutManager layoutManager;

	/**
	 * Last text given to setTrackTitle. It is kept even when the title view is not found, and it
	 * is saved and restored so the title survives recreation.
	 */
	private String statusText;

	private Playlist playlist;

	private SeekBar seekBar;

	private TextView trackTitleView;

	private TextView currentTimeView;

	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Set to null when the cache service disconnects.
	 */
	private PlaylistLoader pendingTask;

	private LocalBroadcastManager broadcastManager;

	/**
	 * The running track info task. It is cancelled when the progress dialog is cancelled or the
	 * activity is destroyed, and cleared by showTrackInfo once a result arrives.
	 */
	TrackInfoTask infoTask;

	/**
	 * Item whose info is being fetched. It is saved under GettingTrackInfo, so after recreation
	 * onCreate knows that a fetch was running and loads the playlist with a maximum age of 0.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Compared with a live stream's uri in isNewHtml; a stream whose uri equals this value gets an
	 * empty info result at once instead of a new fetch. It is saved under LastBad7Html.
	 */
	volatile String lastBadHtml;

	/**
	 * True from showTrackInfo until the info dialog is clicked or cancelled. onSaveInstanceState
	 * stores it so the dialog state comes back after recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Vertical scroll of the info dialog. showTrackInfo resets it to 0 for each new result,
	 * onSaveInstanceState reads it from the live dialog, and onPrepareDialog applies it again.
	 */
	int trackInfoScrollY;

	/**
	 * The texts below are shown in the info dialog. setTrackInfo fills them and instance state
	 * keeps them across recreation; a null or empty value hides its section in onPrepareDialog.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Inflated from audio_track_info in onCreateDialog(2) and searched by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * The refresh entry found in onCreateOptionsMenu. It is null when refreshAvailable is false or
	 * before the menu exists.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * True when an animation was wanted while refreshMenuItem was still null; onCreateOptionsMenu
	 * starts the animation once the item is found, which clears the flag. It is kept across
	 * recreation.
	 */
	private boolean refreshAnimating;

	/**
	 * Whether the refresh menu entry is kept. It is set together with playlistExpandable and saved
	 * under NeedRefreshAction.
	 */
	private boolean refreshAvailable;

	/**
	 * Read from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Last non -1 background given to applyToolbarColors, painted on the music_controls bar.
	 */
	private int backgroundColor;

	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if there is no default
	 * display.
	 */
	private int displayRotation = -1;

	/**
	 * Index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1 means
	 * none. The first of onServiceConnected or refreshPlaylistView that has both a playlist and a
	 * service uses it and resets it.
	 */
	private int autoPlayTrack = -1;

	/**
	 * The initial value stays in use only when applyToolbarColor gets -1 and the toolbar_theme
	 * attribute does not resolve; otherwise it is replaced before any view is tinted.
	 */
	private int primaryColor = -536870913;

	private int secondaryColor = -536870913;

	/**
	 * Created on the first showToast and reused afterwards, so repeated messages update one toast
	 * instead of creating a new one each time.
	 */
	private Toast toast = null;

	/**
	 * Connection for the audio service. On connect it records the service, refreshes the controls
	 * and decides which playlist object the activity and the service share. Then it plays any
	 * track asked for at launch.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The service instance comes from the reference the binder holds, and the code after
			// this line still checks it for null.
			audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
			serviceBound = true;
			updatePlaybackUi();
			// A paused track of this playlist brings back the blinking time label, which onStop
			// had stopped.
			if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
				startBlinking();
			if (playlist != null && audioService != null)
			{
				// If the service already holds a non-empty playlist that isSameAs this one, the
				// activity switches to the service's object so both see the same current index. A
				// missing or empty service playlist is replaced by this one. A non-empty but
				// different one is left as it is.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if (playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// A launch index takes precedence over autoPlayPending. Both are cleared so the
				// launch request plays only once; for example AutoPlayTrack 2 plays track 2 as
				// soon as the service connects.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}
				if (autoPlayPending)
				{
					playTrack(0);
					autoPlayPending = false;
				}
			}
		}

		// Only serviceBound is cleared here; audioService keeps the last instance it held.
		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};

	/**
	 * Connection for the cache service. On connect it sets the cache's current file name and
	 * merges in this activity's own cache file. On disconnect it clears cacheBound and
	 * pendingTask.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceReference.get();
			cacheBound = true;
			audioCacheService.setCurrentName("audio_cache.dat");
			audioCacheService.mergeAndLoad("Shoutcastradio_1614009742_a1b6463637_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			pendingTask = null;
		}
	};

	/**
	 * Each tick flips the time label between visible and invisible. Blinking is started when this
	 * playlist is paused and stopped on the other states, and stopBlinking then forces the label
	 * visible.
	 */
	private BlinkTimer blinkScheduler = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (currentTimeView != null)
			{
				if (titleBlinkVisible)
				{
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else
				{
					// INVISIBLE keeps the label's space in the layout so the controls do not shift
					// while blinking.
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Polls the service position and posts itself again after 1000 ms only while the service
	 * reports playing, so the loop ends by itself on pause or stop. When a seek bar exists it
	 * moves too and the repost goes through it; otherwise the repost goes through currentTimeView.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				int position;
				if (seekBar != null)
				{
					position = audioService.getCurrentPosition();
					// getCurrentPosition returns -1 when there is no position, and the label shows
					// 0:00 instead of formatting it.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setTimeLabel(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setTimeLabel("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000L);
					return;
				}
				position = audioService.getCurrentPosition();
				if (position != -1)
				{
					setTimeLabel(TimeFormatter.format(position));
				}
				else
				{
					setTimeLabel("0:00");
				}
				if (audioService.isPlaying())
					currentTimeView.postDelayed(progressRunnable, 1000L);
			}
		}
	};

	/**
	 * Does nothing unless the service is connected and holds this playlist. The title is rewritten
	 * only when the cached title view is null, which playTrack and onStop bring about. It then
	 * shows the current position, restarts the one-second poll while playing and sets play or
	 * pause.
	 */
	private void updatePlaybackUi()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getCurrentPosition();
				String time;
				if (position != -1)
					time = TimeFormatter.format(position);
				else
					time = "0:00";
				setTimeLabel(time);
				if (audioService.isPlaying() && currentTimeView != null)
				{
					// Any queued poll is removed first, so calling this several times still leaves
					// a single polling chain.
					currentTimeView.removeCallbacks(progressRunnable);
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			}
			else
			{
				// With no current track the label resets to 0:00 and the poll is not started.
				setTimeLabel("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Saves the playlist to its JSON file through the playlist manager's SAVE action.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009742_a1b6463637_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009742_a1b6463637_playlist.json");
		// The playlist object goes through the manager's static current-playlist slot; the intent
		// carries only the action and the file name.
		Shoutcastradio_1614009742_a1b6463637_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds the listening_to share text. With a title, the non-empty artist, album and year
	 * follow in parentheses, comma separated and in that order; for example title Song, no artist,
	 * album Live and year 1999 give Song (Live, 1999). A shareable uri is added after a space.
	 * Without a title only the uri is used, and without an item the format gets an empty string.
	 */
	private String buildTrackTitle(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				int hasArtist;
				if (artist != null && artist.length() > 0)
					hasArtist = 1;
				else
					hasArtist = 0;
				int hasAlbum;
				if (album != null && album.length() > 0)
					hasAlbum = 1;
				else
					hasAlbum = 0;
				int hasYear;
				if (year != null && year.length() > 0)
					hasYear = 1;
				else
					hasYear = 0;
				// Parentheses are added only when at least one detail is present, so a title on
				// its own stays bare.
				if (hasArtist != 0 || hasAlbum != 0 || hasYear != 0)
				{
					String details = title + " (";
					if (hasArtist != 0)
					{
						details = details + artist;
						if (hasAlbum != 0)
							details = details + ", " + album;
						if (hasYear != 0)
							details = details + ", " + year;
					}
					else if (hasAlbum == 0)
					{
						if (hasYear != 0)
							details = details + year;
					}
					else
					{
						details = details + album;
						if (hasYear != 0)
							details = details + ", " + year;
					}
					title = details + ")";
				}
				// The uri is added only to titled items; an untitled item already uses its uri as
				// the whole text below.
				if (item.hasShareableUri())
				{
					if (title.length() > 0)
						title = title + " ";
					title = title + item.uri;
				}
				text = title;
			}
			else
			{
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
					text = item.uri;
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist. maxAge travels as
	 * MAX_AGE_MILLISECS; the callers pass 86400000, which is 24 hours, or 0.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009742_a1b6463637_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009742_a1b6463637_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Takes a finished info result. The task fields are cleared at once; then, on the handler
	 * thread, the progress dialog (id 3) is removed, the texts are stored, the scroll is reset to
	 * the top and the info dialog (id 2) is shown.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		infoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null)
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(3);
					setTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
	}

	/**
	 * Fills the info dialog texts. Artist, album and year are always set to empty here, so those
	 * sections stay hidden for info that comes through this method.
	 */
	private void setTrackInfo(AudioItem item, ShoutcastInfo info)
	{
		String shoutcastText;
		// The empty case is chosen by reference: only info that is not the very object
		// ShoutcastInfo.empty() returns gets the stream section.
		if (info != null && info != ShoutcastInfo.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty stream song title goes below the item title after a blank line, that is
			// two line separators.
			if (info.getSongTitle().length() > 0)
				trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
			else
				trackInfoTitle = item.title;
			// Five lines: online or offline by streamStatus != 0, then current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			shoutcastText = new StringBuilder()
					.append(getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Static bridge for callers that hold an activity reference and need to reach the private
	 * showTrackInfo.
	 */
	static void showStreamInfo(Shoutcastradio_1614009742_a1b6463637 activity, AudioItem item, ShoutcastInfo info)
	{
		activity.showTrackInfo(item, info);
	}

	/**
	 * Writes the shuffle mode to this playlist, to the service's playlist if there is one, and to
	 * PLAYLIST_MODE in getPrefs, then toasts a non-empty message; a null or empty message stays
	 * silent.
	 */
	private void setPlaybackMode(Playlist.ShuffleMode mode, String message)
	{
		if (playlist != null)
			playlist.shuffleMode = mode;
		Playlist servicePlaylist;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null)
			servicePlaylist.shuffleMode = mode;
		SharedPreferences preferences = getPrefs();
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Repeat mode goes to the service through setRepeatMode, to this playlist's field and to
	 * REPEAT_MODE in getPrefs; the toast follows the same rule as in setPlaybackMode.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences preferences = getPrefs();
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The same clickListener goes to both builder calls, so each listener passed in has to tell
	 * the choices apart by its which argument. Cancelling goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(clickListener).b(clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Shows pause only when playing is true and the service holds this playlist; otherwise it
	 * shows play. Each button is looked up again while its cached reference is null.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		int showPause;
		if (playing && isPlayingThisPlaylist())
			showPause = 1;
		else
			showPause = 0;
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause != 0)
			{
				// Only one of play and pause takes up space at a time.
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
			if (showPause != 0)
			{
				pauseButton.setVisibility(View.VISIBLE);
				return;
			}
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False when there is no cache service or the name is null or empty; otherwise it checks
	 * whether a file exists at the path the cache service gives for the name.
	 */
	private boolean cachedFileExists(String fileName)
	{
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * True for any non-null uri other than lastBadHtml; while lastBadHtml is null, every non-null
	 * uri counts as new.
	 */
	private boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Second step of the ringtone flow. The request is stored first. Without storage write
	 * permission, the code either shows a rationale dialog whose positive button asks the system
	 * or asks at once, and the answer comes to onRequestPermissionsResult under the same code.
	 * With the permission, the sound is set right away and the pending state is cleared.
	 */
	private void requestRingtonePermission(int requestCode, int trackIndex)
	{
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						// Only the positive choice keeps the pending code and track index for the
						// permission result.
						case DialogInterface.BUTTON_NEGATIVE:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							return;
						case DialogInterface.BUTTON_POSITIVE:
							// pendingRequestCode still equals the requestCode stored above, so the
							// result comes back under the same code 1, 2 or 3.
							ActivityCompat.requestPermissions(Shoutcastradio_1614009742_a1b6463637.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
							return;
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
							return;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
			return;
		}
		// Request codes 1..3 map to ringtone, notification and alarm types
		switch (requestCode)
		{
		case 1:
			setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}
		this.pendingRequestCode = -1;
		this.pendingTrackIndex = -1;
	}

	/**
	 * Hands a newly loaded or expanded playlist to the service without losing its place. If the
	 * service holds a playlist different from the current one and that playlist is not the same as
	 * the new one, the method returns and hands nothing over. With no service playlist the new
	 * list is handed over at once.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.ensureInitialized();
				// When the service playlist isEqualTo the current one, no index is copied, and
				// only the playback state is taken over below.
				if (!servicePlaylist.isEqualTo(playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					// The service's index is kept if its item is still the item the service is
					// playing. Otherwise the item is searched in the new list with indexOf and
					// then by uri. For example, at index -1 with the current item found at 6, the
					// new list moves to 6.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.uri);
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or one outside the new list leaves the new list's own current
					// index as it was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new list takes over the service's playback state, which saveScrollPosition
				// later stores as playerState.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * First step of the ringtone flow when writing system settings is not allowed. The positive
	 * choice opens the system write-settings screen for this app with request code 50, and
	 * onActivityResult picks up from there. Any other choice or a cancel drops the pending
	 * request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex)
	{
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					return;
				case DialogInterface.BUTTON_POSITIVE:
				{
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					// The package URI makes the settings screen open on this app's own entry.
					intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
					startActivityForResult(intent, 50);
					return;
				}
				default:
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
					return;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * Before API 23 writing system settings needs no runtime grant, so the answer is true; from 23
	 * on it asks Settings.System.canWrite.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (Settings.System.canWrite(this))
			{
				return true;
			}
			else
			{
				return false;
			}
		return true;
	}

	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports no
		// telephony.
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			return true;
		return false;
	}

	/**
	 * A color of -1 means using the foreground color of the toolbar_theme attribute; any other
	 * value is used as it is. The secondary color is derived from the primary through that theme,
	 * or equals it when the attribute does not resolve.
	 */
	private void applyToolbarColor(int color)
	{
		if (color == -1)
		{
			int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				color = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, toolbarTheme));
				primaryColor = color;
			}
		}
		else
		{
			primaryColor = color;
		}
		secondaryColor = primaryColor;
		int toolbarTheme = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryColor);
		// SRC_IN keeps each icon's shape and replaces its color with the primary color; the title
		// and time labels get the same color as text.
		ImageView playView = (ImageView)findViewById(R.id.play);
		if (playView != null)
			playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		ImageView pauseView = (ImageView)findViewById(R.id.pause);
		if (pauseView != null)
			pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		TextView titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setTextColor(primaryColor);
		TextView timeView = (TextView)findViewById(R.id.time_current);
		if (timeView != null)
			timeView.setTextColor(primaryColor);
		ImageView stopView = (ImageView)findViewById(R.id.stop);
		if (stopView != null)
			stopView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Looks up the time label again while the cached reference is null, and does nothing if the
	 * layout has none.
	 */
	private void setTimeLabel(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Starts the track at index in the service. The index is set on the playlist before the same
	 * playlist object is handed to the service. Nothing is started when the adapter has no item at
	 * index or the service is not connected.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		// The check goes through the adapter rather than the playlist, so an index the adapter
		// cannot return skips playback even though the playlist index was already changed.
		if ((adapter != null ? (AudioItem)adapter.getItem(index) : null) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
			startService(intent);
			// A null title view makes the next updatePlaybackUi rewrite the title with the new
			// now-playing text.
			trackTitleView = null;
			// When not yet bound, the same play intent is used to bind, and onServiceConnected
			// then refreshes the UI.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, serviceConnection, 1);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Checks in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and telephony for a phone ringtone. Each failed check shows a long toast. If
	 * all pass, SetRingtoneService gets the item, the playlist's asset folder and the type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				else
					item = null;
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
						return;
					}
					// A phone ringtone needs telephony; notification and alarm sounds do
					// not.
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Records the text in statusText before the view lookup, so the text is kept even when there
	 * is no title view yet.
	 */
	private void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Maps the three RingtoneManager types to labels. TYPE_RINGTONE falls through to the last
	 * return, and any other value throws IllegalArgumentException, so callers must pass one of
	 * those three.
	 */
	private String getRingtoneTypeName(int type)
	{
		switch (type)
		{
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
		}
		return getString(R.string.ringtone);
	}

	private void startBlinking()
	{
		if (blinkScheduler != null)
			blinkScheduler.start();
	}

	/**
	 * The label is forced visible after stopping, so a stop during an invisible tick does not
	 * leave it hidden. Both steps are skipped while the time view was never found.
	 */
	private void stopBlinking()
	{
		if (blinkScheduler != null && currentTimeView != null)
		{
			blinkScheduler.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns radio_event, the type name in lower case followed by _event.
	 */
	private static String getEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the track resources. The manager's
	 * current slot is seeded with a playlist built only from the asset folder, the source, the
	 * modes and the owner class. The intent carries the resource ids of the four arrays, the JSON
	 * file name and a request to save after expanding. The result comes back as PLAYLIST_EXPANDED
	 * or ERROR.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009742_a1b6463637_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614009742_a1b6463637/radio_playlist_122";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614009742_a1b6463637_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009742_a1b6463637_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009742_a1b6463637_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009742_a1b6463637_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009742_a1b6463637_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614009742_a1b6463637_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// The animation started here is stopped by PLAYLIST_EXPANDED, by an ERROR with status
		// ERROR_EXPANDING, or by onStop.
		startRefreshAnimation();
	}

	/**
	 * Looks up the seek bar again if onStop cleared it, then puts both the bar and the label back
	 * to zero.
	 */
	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeLabel("0:00");
	}

	/**
	 * Creates the adapter on first use and otherwise swaps the playlist into it, then restores the
	 * saved scroll row. It then handles a pending launch request.
	 */
	private void refreshPlaylistView()
	{
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009742_a1b6463637));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreScrollPosition();
		// A pending request plays only if the service is stopped, or is paused on a different
		// playlist; a service that is playing, or is paused on this same playlist, is left as it
		// is. For example, with this playlist playing and autoPlayTrack 3, nothing plays, but both
		// requests are still cleared.
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				if (!autoPlayPending)
					return;
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Holds PLAYLIST_MODE and REPEAT_MODE. It is a named preferences file, unlike the activity's
	 * own preferences used for the scroll row.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Takes the shuffle mode from this playlist, otherwise from the service, otherwise SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		Playlist.ShuffleMode mode = null;
		if (mode == null)
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		return mode;
	}

	/**
	 * Reads listIndex from the activity's own preferences, with 0 as the default, and scrolls the
	 * list to it.
	 */
	private void restoreScrollPosition()
	{
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null)
		{
			int position = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(position);
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when no row is fully visible (the layout manager
	 * returns -1). When there is a playlist it also saves its playback state name and current
	 * index.
	 */
	private void saveScrollPosition()
	{
		if (layoutManager != null)
		{
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1)
				position = 0;
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", position);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * True whenever the service holds a playlist that isSameAs this one, whatever the playback
	 * state. The receivers and UI updates use it as their gate.
	 */
	private boolean isPlayingThisPlaylist()
	{
		if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()))
			return true;
		return false;
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED, so removed or read-only storage makes
	 * this false.
	 */
	private static boolean isExternalStorageMounted()
	{
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Expands the refresh item's action view when the item exists; otherwise it sets
	 * refreshAnimating so onCreateOptionsMenu can start the animation later.
	 */
	private void startRefreshAnimation()
	{
		boolean pending = true;
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		refreshAnimating = pending;
	}

	/**
	 * Collapses the action view if the item exists and always clears the pending flag.
	 */
	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		refreshAnimating = false;
	}

	/**
	 * The adapter may report a negative index, which is ignored.
	 */
	@Override
	public final void onTrackClick(int index)
	{
		if (index < 0)
			return;
		playTrack(index);
		getEventName();
		getString(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
	}

	/**
	 * A background of -1 leaves the control bar's color as it is. The foreground is always passed
	 * on, and there -1 means the toolbar theme's default.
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
		applyToolbarColor(foreground);
	}

	/**
	 * Each entry uses its group id as the action code that onContextItemSelected switches on, and
	 * the track index as its item id: 6 info, 1 ringtone (only with telephony), 2 notification, 3
	 * alarm, 4 share. Nothing is added for an index outside the playlist.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony())
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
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
		return getString(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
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

	/**
	 * The body is empty and super is not called, so the base class's onUserLeaveHint does not run
	 * here.
	 */
	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
	 * the grant now holds and a request is pending, the flow moves on to the storage permission
	 * step; otherwise the request is dropped. The base class still receives every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 50)
			if (canWriteSettings())
			{
				if (pendingRequestCode != -1 && pendingTrackIndex != -1)
					requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
			}
			else
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Routes the control bar. Play hands this playlist to the service and starts at its current
	 * index, or 0 without a playlist. Pause and stop are forwarded to the service. Shuffle toggles
	 * between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
	 * OFF. With no service, play, pause and stop do nothing.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(intent);
					getEventName();
					getString(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
					return;
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					return;
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					return;
				}
			}
			else
			{
				// When the service does not hold this playlist, prev and next only move the
				// playlist's own index and redraw the list; nothing starts playing.
				if (id == R.id.prev)
				{
					if (isPlayingThisPlaylist())
					{
						startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
						return;
					}
					if (playlist != null)
					{
						playlist.moveToPrevious();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						return;
					}
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
				if (id == R.id.next)
				{
					if (isPlayingThisPlaylist())
					{
						startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
						return;
					}
					if (playlist != null)
					{
						playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						return;
					}
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return;
				}
				if (id == R.id.indicator_shuffle)
				{
					if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
					{
						setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
						return;
					}
					setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					return;
				}
				if (id == R.id.indicator_repeat)
				{
					Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
					switch (repeatMode)
					{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						return;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * The item id is the track index and the group id is the action; an item id of -1 goes
	 * straight to the base class. Groups 1 to 3 first make sure system settings may be written, 4
	 * shares, 11 downloads and then plays, 12 only downloads, 13 cancels a download, 14 and 15
	 * play, 16 and 17 pause or stop only the current track, 18 resets saved progress and 19
	 * deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == -1)
			return super.onContextItemSelected(item);
		int groupId = item.getGroupId();
		if (groupId == 6)
		{
			if (playlist != null)
			{
				// Shows progress dialog 3; onPrepareDialog then starts the fetch for this item.
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null)
				{
					pendingTrackInfoItem = selected;
					showDialog(3);
				}
			}
			return true;
		}
		switch (groupId)
		{
		case 1:
			if (ringtoneAllowed)
			{
				if (canWriteSettings())
					requestRingtonePermission(1, itemId);
				else
					requestWriteSettingsPermission(1, itemId);
			}
			break;
		case 2:
			if (notificationAllowed)
			{
				if (canWriteSettings())
					requestRingtonePermission(2, itemId);
				else
					requestWriteSettingsPermission(2, itemId);
			}
			break;
		case 3:
			if (alarmAllowed)
			{
				if (canWriteSettings())
					requestRingtonePermission(3, itemId);
				else
					requestWriteSettingsPermission(3, itemId);
			}
			break;
		case 4:
			if (shareAllowed)
			{
				Intent shareIntent = null;
				if (playlist != null)
				{
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null)
					{
						String title = buildTrackTitle(selected);
						// An empty built title falls back to the listening_to text with the label
						// for themeIndex.
						String shareText = title.length() == 0 ? getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex)) : title;
						shareIntent = new Intent("android.intent.action.SEND");
						shareIntent.setType("text/plain");
						shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
					startActivity(shareIntent);
			}
			break;
		// Download then play: AudioService is to run the play intent once the download finishes.
		// It carries the track index, the player type, the playlist id, the manager prefix, the
		// title and a pending load intent for the saved playlist.
		case 11:
			if (playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream())
				{
					// Each PendingIntent gets a new request code, so the system does not return an
					// earlier PendingIntent with the same action and component, whose old extras
					// would then be used.
					int requestCode = IdGenerator.next();
					Playlist currentPlaylist = this.playlist;
					String title = selected.title;
					Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null)
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009742_a1b6463637_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty())
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
					Intent loadIntent = Shoutcastradio_1614009742_a1b6463637_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614009742_a1b6463637_playlist.json");
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
					PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (playPendingIntent != null)
					{
						// With the cache service bound the download is started directly; otherwise
						// a DOWNLOAD intent with AUTOPLAY true and the same pending play intent is
						// started.
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(selected.uri, false, true, playPendingIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", playPendingIntent);
							startService(downloadIntent);
						}
						getEventName();
						getString(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// Download only, with AUTOPLAY false when going through an intent. Live streams and items
		// that are not downloadable are skipped.
		case 12:
			if (playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream())
				{
					if (audioCacheService == null)
					{
						Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
						downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else
					{
						audioCacheService.download(selected.uri);
					}
				}
			}
			break;
		// Cancelling needs the bound cache service; without it nothing happens.
		case 13:
			if (playlist != null && audioCacheService != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null)
					audioCacheService.cancelDownload(selected.uri);
			}
			break;
		case 14:
		case 15:
			playTrack(itemId);
			getEventName();
			getString(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
			break;
		// Pause (16) and stop (17) act only when the service holds this playlist and itemId is its
		// current index, so a menu on another row does not affect the track that is playing.
		case 16:
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// Resets the saved progress of the track to 0. When the track is the service's current one
		// on this playlist, playback is stopped first. The list is redrawn only when something was
		// changed.
		case 18:
			if (audioService != null && playlist != null)
			{
				boolean changed = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stopPlayback();
					if (audioCacheService != null)
						audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
					changed = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
					changed = true;
				}
				if (changed)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		// Deletion goes straight to the cache service when it is bound, otherwise through a DELETE
		// intent.
		case 19:
			if (playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null)
				{
					if (audioCacheService == null)
					{
						Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", selected.uri);
						startService(deleteIntent);
					}
					else
					{
						audioCacheService.delete(selected.uri);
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
	 * Sets up the control bar from a stub, the button listeners and the list, restores the dialog
	 * and title state, and obtains the playlist. If the manager is not busy, an expandable
	 * playlist is requested from it, while a fixed one is built from the resource arrays at once.
	 * If the manager is busy, the flags are computed only on a fresh start and the animation
	 * starts if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			// The stub turns into the radio_controls layout, so play, pause, stop and the time
			// label come from that layout.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated layout keeps the ids of radio_controls.
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null)
				controlsStub.setVisibility(View.GONE);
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
		// setHasFixedSize tells RecyclerView that adapter changes do not change the list's own
		// size, so it can skip measuring the list again.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (themeIndex == -1)
			themeIndex = TrackLabels.getDefaultIndex(this);
		boolean trackInfoPending;
		// A pending info fetch counts as showing track info for the maximum age chosen below.
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
				trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is written at once; the title view may not exist yet, but
			// statusText keeps the text either way.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending = false;
		}
		Intent intent = getIntent();
		// The launch extra is read only on a fresh start, so recreating the activity does not play
		// the track again.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;
		if (!Shoutcastradio_1614009742_a1b6463637_PlaylistManager.isLoading(this))
		{
			// Decided from the track types and files arrays; the answer also turns the refresh
			// action on.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009742_a1b6463637_track_types, R.array.Shoutcastradio_1614009742_a1b6463637_track_files);
			if (playlistExpandable)
			{
				refreshAvailable = true;
				// A normal start accepts a saved playlist up to 86400000 ms (24 hours) old. While
				// info is showing or being fetched the maximum age is 0.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else
			{
				// Non-expandable case: the playlist is built at once from the four resource
				// arrays, with repeat OFF and the current shuffle mode, and shown right away.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614009742_a1b6463637/radio_playlist_122";
				Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614009742_a1b6463637_track_files, R.array.Shoutcastradio_1614009742_a1b6463637_track_titles, R.array.Shoutcastradio_1614009742_a1b6463637_track_descriptions, R.array.Shoutcastradio_1614009742_a1b6463637_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = getPlaylistMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.ownerClassName = getClass().getName();
				playlist = tracksBuilder.build();
				refreshPlaylistView();
			}
		}
		else
		{
			if (savedInstanceState == null)
				refreshAvailable = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009742_a1b6463637_track_types, R.array.Shoutcastradio_1614009742_a1b6463637_track_files);
			if (Shoutcastradio_1614009742_a1b6463637_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}
		// The volume keys control playback volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
			displayRotation = display.getRotation();
		// -1 takes the foreground color from the toolbar theme.
		applyToolbarColor(-1);
	}

	/**
	 * Dialog 2 is the info dialog around audio_track_info; its click and cancel listeners both
	 * clear showingTrackInfo. Dialog 3 is an indeterminate progress dialog; cancelling it cancels
	 * the running task and removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialogInterface, int which)
				{
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialogInterface)
				{
					showingTrackInfo = false;
				}
			}).create();
			break;
		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// The task and the pending item are cleared only when a task exists; removeDialog
			// drops the managed dialog so the next showDialog(3) builds a new one.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public final void onCancel(DialogInterface dialogInterface)
				{
					if (infoTask != null)
					{
						infoTask.cancel(true);
						infoTask = null;
						pendingTrackInfoItem = null;
						removeDialog(3);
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

	/**
	 * Share is shown as an action when showShareAction is set, otherwise removed. The refresh item
	 * is kept only when refreshAvailable is set, and a deferred animation starts now that the item
	 * can be found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so share always sits in the app bar.
				shareItem.setShowAsAction(2);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(2);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		if (refreshAvailable)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshAnimating)
				startRefreshAnimation();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(menuInflater, menu);
	}

	/**
	 * Cancels a running info task and drops the service reference before the base class is
	 * destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
		// Always shows the no-current-track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// The scroll row is saved before expanding, so refreshPlaylistView can restore it when the
		// expanded list arrives.
		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Shoutcastradio_1614009742_a1b6463637_activity_title);
			handled = true;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		// Prefers the service's now-playing text, ignoring the no_track placeholder, and adds the
		// current item's shareable uri. Without a current track in the service it uses the
		// playlist's current item through buildTrackTitle, and with nothing at all it uses the
		// label for themeIndex.
		case R.id.share:
		{
			String text = "";
			if (audioService != null && audioService.hasCurrentTrack())
			{
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
					text = getString(R.string.listening_to, nowPlaying);
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.hasShareableUri())
				{
					if (text.length() > 0)
						text = text + " ";
					text = text + currentItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				text = buildTrackTitle(playlist.getCurrentItem());
			}
			String shareText = text.length() == 0 ? getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex)) : text;
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", shareText);
			startActivity(intent);
			handled = true;
			break;
		}
		// Both shuffle entries return false after setting the mode, so the base class also
		// receives the item.
		case R.id.shuffle_mode_off:
			setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll row, the playback state and the current index each time the activity leaves
	 * the foreground.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveScrollPosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 while info is showing: fills in the title, or a no-title text, and shows each
	 * of the artist, album, year, stream and description sections only when its text is non-empty.
	 * Heading, separator line and text are shown or hidden together.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
					titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (descriptionView != null)
					{
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						// The saved scroll is posted so it runs after the dialog has laid out the
						// new description.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new Runnable()
							{
								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						return;
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
				return;
			}
		}
		else if (id == 3)
		{
			// Dialog 3 starts the fetch for pendingTrackInfoItem. Live streams go to
			// StreamInfoTask, asset tracks to AssetInfoTask on the opened file, and others to
			// RemoteInfoTask on the uri. Without an item, a failure toast runnable is posted.
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					if (isNewHtml(item.uri))
					{
						this.pendingTrackInfoItem = item;
						Shoutcastradio_1614009742_a1b6463637_StreamInfoListener listener = new Shoutcastradio_1614009742_a1b6463637_StreamInfoListener(this, item);
						StreamInfoTask task = new StreamInfoTask(listener);
						infoTask = task;
						task.execute(new String[] { item.uri });
						return;
					}
					// A stream whose uri equals lastBadHtml gets an empty result at once, with no
					// network task.
					showTrackInfo(item, ShoutcastInfo.empty());
					return;
				}
				this.pendingTrackInfoItem = item;
				PlaylistInfoCallback callback = new PlaylistInfoCallback(this, item);
				if (item.isAsset())
				{
					AssetInfoTask task = new AssetInfoTask(callback);
					infoTask = task;
					try
					{
						String fileName = item.uri;
						String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009742_a1b6463637/radio_playlist_122";
						// The asset path is the folder and the uri joined by a slash; for example
						// folder F and uri a.mp3 give F/a.mp3, and a null or empty folder leaves
						// just a.mp3.
						String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						return;
					}
					catch (IOException e)
					{
						// If the asset cannot be opened, the task fields are cleared and
						// ShowTrackRunnable is posted instead.
						e.printStackTrace();
						infoTask = null;
						this.pendingTrackInfoItem = null;
						if (handler != null)
							handler.post(new ShowTrackRunnable(this, item));
						return;
					}
				}
				RemoteInfoTask task = new RemoteInfoTask(callback);
				infoTask = task;
				task.execute(new String[] { item.uri });
				return;
			}
			if (handler != null)
				handler.post(new Shoutcastradio_1614009742_a1b6463637_TrackInfoFailedToast(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Codes 1 to 3 come from requestRingtonePermission. Only a first result of PERMISSION_GRANTED
	 * goes on to setAsRingtone with the stored index; an empty grantResults, which comes back when
	 * the request is interrupted, counts as a denial. Other codes go to the base class, and the
	 * pending state is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Only for an expandable playlist: depending on the manager's saved status, EXPANDED runs the
	 * expansion again and SAVED reloads with a 24 hour maximum age; other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614009742_a1b6463637_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the track info and dialog state along with the refresh and title flags, so onCreate
	 * can rebuild them after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while the info dialog is showing; otherwise onCreate
		// reads the default 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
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
		outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once with a START intent and registers each of the three local
	 * receivers if it is not yet registered. The closing updatePlaybackUi does nothing until the
	 * service has connected.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			// Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if it is not
			// running.
			bindService(intent, serviceConnection, 1);
		}
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving. It then cancels the cache
	 * task, unbinds once the connection has completed, unregisters the receivers and stops the
	 * blinking, the polling and the refresh animation.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Shoutcastradio_1614009742_a1b6463637_PlaylistManager.isSaving(this))
			savePlaylist();
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			// Clearing bindRequested lets the next onStart bind again.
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
		stopBlinking();
		if (currentTimeView != null)
			currentTimeView.removeCallbacks(progressRunnable);
		// Dropping these views makes the next start look them up again, and the null title view
		// makes updatePlaybackUi rewrite the title.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
				"com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Applies service broadcasts to the screen, but only while the service holds this playlist.
	 * STATE_CHANGED updates buttons, blinking and progress and redraws the list, POSITION_CHANGED
	 * moves the bar and label, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its
	 * message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlayingThisPlaylist())
				return;
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; Enum.valueOf throws for null
				// or an unknown name.
				switch (AudioService.PlaybackState.valueOf(state))
				{
				case Preparing:
					if (audioService != null)
						setTrackTitle(audioService.getNowPlayingText());
					updatePlayPauseButtons(true);
					stopBlinking();
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeLabel("0:00");
					break;
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					// Stopping clears the title unless it already shows the no_track text.
					if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						setTrackTitle("");
					break;
				case Playing:
					updatePlaybackUi();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					startBlinking();
					break;
				default:
					break;
				}
				// The list is redrawn after every state change, so the rows can show the new
				// state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}
			// The seek position is shown formatted in the label, and also on the bar when the bar
			// is known.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeLabel(TimeFormatter.format(position));
					return;
				}
				int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
				setTimeLabel(TimeFormatter.format(position));
				return;
			}
			// Null or empty text shows no_track. While the service is stopped, other text is
			// blanked unless the title already shows no_track, which matches the Stopped case
			// above.
			if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0)
				{
					if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track)))
						text = "";
				}
				else
				{
					text = getString(R.string.no_track);
				}
				setTrackTitle(text);
				return;
			}
			if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
	}

	/**
	 * Handles manager results. LOADED and EXPANDED adopt the manager's current playlist with
	 * repeat OFF and the current shuffle mode and hand it to the service. NOT_LOADED starts an
	 * expansion, and an ERROR with status ERROR_EXPANDING stops the animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			boolean loaded = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
			boolean updateService = true;
			if (loaded)
			{
				// updateService becomes false when there is no service, or when the service holds
				// a playlist that is not the same as the current one; a service with no playlist
				// keeps it true.
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
					updateService = false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// The shuffle mode is read before the playlist is replaced, so the previous
				// playlist's mode carries over to the loaded one.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loadedPlaylist = Shoutcastradio_1614009742_a1b6463637_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					// The adopted playlist, with the modes just set, is written back through the
					// manager.
					savePlaylist();
					if (updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
						startBlinking();
				}
				return;
			}
			// A missing or unreadable saved playlist leads to an expansion from the resources.
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
				return;
			}
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
					updateService = false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist expandedPlaylist = Shoutcastradio_1614009742_a1b6463637_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null)
				{
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					if (updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshAnimation();
				return;
			}
			// Only the ERROR status ERROR_EXPANDING has an effect; PLAYLIST_SAVED and other
			// statuses are ignored.
			if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009742_a1b6463637.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					switch (PlaylistStatus.valueOf(status))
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

	/**
	 * Background pass that brings each playlist item's cache entry in line with the files on disk
	 * and the service state, then redraws the list when anything changed. activity must be set
	 * before execute, because doInBackground reads it directly.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object>
	{
		Shoutcastradio_1614009742_a1b6463637 activity;

		// Brings the cache states of the playlist items in line with the files on disk and the player state
		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist currentPlaylist = activity.playlist;
			boolean changed = false;
			if (currentPlaylist != null && activity.audioCacheService != null)
			{
				// Both settings are read once, so the whole pass uses the same values.
				boolean cachingEnabled = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another playlist the current item is
					// AudioItem.empty(), and isCurrent below is only used together with
					// samePlaylist.
					AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);
							if (activity.audioCacheService.contains(uri))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// The downloaded flag survives only while caching is on and the
								// file exists. A DOWNLOADED state without the flag is either
								// confirmed by setting the flag or reset to NONE.
								if (cacheItem.downloaded)
								{
									if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName)))
									{
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName))
										activity.audioCacheService.setDownloaded(uri, true);
									else
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
								// QUEUED entries start downloading when auto download is on. A
								// PLAYING or STREAMING entry that is not the service's current
								// item on this playlist becomes STOPPED.
								CacheItem.CacheState state = cacheItem.state;
								if (autoDownload && state == CacheItem.CacheState.QUEUED)
								{
									if (item.isDownloadable() && !item.type.isLiveStream())
										activity.audioCacheService.download(item.uri);
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent))
								{
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current item takes STREAMING or PLAYING while the service plays
							// and PAUSED while it is paused. A stopped service leaves the entry as
							// it is through continue.
							if (samePlaylist && isCurrent)
							{
								AudioCacheService service;
								CacheItem.CacheState newState;
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										service = activity.audioCacheService;
										newState = CacheItem.CacheState.STREAMING;
									}
									else
									{
										service = activity.audioCacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								}
								else
								{
									if (!activity.audioService.isPaused())
										continue;
									service = activity.audioCacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								service.setState(uri, newState);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without a service only the downloaded flags and states are reconciled;
					// player states are left untouched.
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							if (activity.audioCacheService.contains(uri))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.downloaded)
								{
									if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName))
										continue;
									activity.audioCacheService.setDownloaded(uri, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName))
										activity.audioCacheService.setDownloaded(uri, true);
									else
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Runs on the main thread and redraws the list only when the pass changed something and
		 * was not cancelled.
		 */
		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
