/*
 * Shows a radio playlist in a RecyclerView and drives playback through an audio service it binds
 * to, sending play, pause, stop, previous and next requests as service intents. The playlist is
 * either built at once from resource arrays in onCreate or loaded or expanded in the background by
 * the playlist manager service, whose local broadcasts reach PlaylistManagerReceiver and replace
 * the shared playlist field. The audio service reports state, position, title text and errors
 * through local broadcasts to AudioServiceReceiver, which updates the title, time label, seek bar,
 * play/pause buttons and paused-state blinking. Binding to the audio service and registering the
 * receivers start in onStart and are undone in onStop, so service-dependent paths check
 * audioService for null. Long-press menus on tracks lead to setting a ringtone (after
 * write-settings and storage permission steps), sharing, cache actions and a track info dialog
 * filled by background tasks.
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
 * Implements the adapter's click and context-menu listener interfaces, so refreshList passes this
 * activity to PlaylistAdapter for both, and taps and long presses on rows arrive in onTrackClick
 * and onCreateTrackContextMenu.
 */
public class Shoutcastradio_1614010008_c4baa039b7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{

	// fields: theme
	int themeIndex = -1;
	/**
	 * Tint for the play, pause and stop icons and for the title and time text; applyThemeColors
	 * overwrites it from the toolbar theme or from a color passed in.
	 */
	private int accentColor = -536870913;
	private int baseColor = -536870913;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; it is saved in
	 * the instance state and compared with the no_track string by the receivers.
	 */
	private String statusText;

	// fields: selection
	private int pendingRingtoneType = -1;
	private int pendingTrackIndex = -1;

	// fields: playlist
	private Playlist playlist;

	// fields: playback
	private PlayerType playerType = PlayerType.STREAM;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	private PlaylistLoader playlistAdapter;

	/**
	 * Created once by showToast and reused, so a quick series of shuffle or repeat toggles
	 * replaces the text of one toast.
	 */
	private Toast toast = null;

	// fields: service
	private AudioService audioService;
	/**
	 * Set only through cacheConnection; while it is null, the download and delete actions start
	 * AudioCacheService with intents instead of calling it.
	 */
	private AudioCacheService cacheService;

	private LocalBroadcastManager broadcastManager;

	// pending track info
	AudioItem pendingTrackItem;
	/**
	 * The running info lookup, cancelled in onDestroy and when the progress dialog is cancelled.
	 */
	TrackInfoTask trackInfoTask;

	// fields: service binding
	private boolean audioBound = false;
	private boolean bindRequested = false;
	private boolean cacheBound;

	// fields: controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView timeCurrentView;
	private SeekBar seekBar;
	private TextView trackTitleView;

	// fields: receivers
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	// fields: ringtone
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	// fields: share
	private boolean shareTrackAllowed = true;
	private boolean shareMenuAllowed = true;

	// fields: track info
	volatile String lastBadHtml;
	/**
	 * True while the track info dialog is meant to be visible; onPrepareDialog only fills dialog 2
	 * when it is set, and the dialog's button and cancel listeners clear it.
	 */
	boolean trackInfoShowing;
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog's text, captured in onSaveInstanceState and restored by a
	 * post in onPrepareDialog; startTrackInfo resets it to 0 for each new track.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// fields: ad policy
	private static AndromoActivity.AdHelper adPolicy = new AndromoActivity.AdHelper();

	// options menu items
	private MenuItem refreshItem;
	/**
	 * True when refresh progress was asked for before the menu item existed, so
	 * onCreateOptionsMenu can show it later; it is saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshProgressOn;
	/**
	 * Whether the options menu keeps the refresh item; set in onCreate when the playlist can be
	 * expanded.
	 */
	private boolean refreshAvailable;
	private boolean playlistExpandable;
	/**
	 * Set when track 0 should start once both a playlist and the service exist; refreshList and
	 * onServiceConnected consume it.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	/**
	 * Filled from the launching intent's "AutoPlayTrack" extra on a fresh start only;
	 * autoPlayTrack takes precedence over autoPlayPending wherever both are checked.
	 */
	private int autoPlayTrack = -1;   // track index, or -1 for none

	// cache
	private CacheSyncTask syncTask;

	// layout
	private int lastRotation = -1;
	private int controlsColor;

	/**
	 * Created when the activity is constructed and used to post dialog work, so track info
	 * callbacks show dialogs from the handler's thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Next visibility for the time label; titleBlinker flips it on each tick.
	 */
	private boolean labelVisible = false;

	@Override
	protected final boolean shouldShowAds()
	{
		// Ads depend on the shared static AdHelper, asked with the key "none".
		return adPolicy.isEnabled(this, "none");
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
		// Fills the content ad container; onCreate makes the same AdLoader call for the same
		// layout.
		final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, adLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 50 is the write-settings screen opened by requestSettingsPermission. The
		// result code is ignored and canWriteSettings is checked again: if granted and a choice is
		// still pending, the flow moves on to the storage-permission step; otherwise the pending
		// choice is dropped.
		switch (requestCode)
		{
		case 50: {
			if (canWriteSettings())
			{
				if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
				{
					requestStoragePermissionAndSet(pendingRingtoneType, pendingTrackIndex);
				}
			}
			else
			{
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		}
		break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view)
	{
		// Clicks come from the play, pause and stop buttons wired in onCreate; the prev, next,
		// shuffle and repeat ids are handled here too.
		if (view == null)
			return;

		final int id = view.getId();

		if (id == R.id.play)
		{
			// Nothing happens before the service connects; the activity's playlist is handed over
			// first, so play starts on this list at its current index (0 when there is no
			// playlist) with player type 3.
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				startService(intent);
				getEventName();
				getString(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev)
		{
			// When the service is playing this playlist, the service moves to the previous track;
			// otherwise only the playlist's cursor moves and the list is redrawn so the
			// highlighted row follows.
			if (isPlaybackActive())
			{
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				playlist.moveToPrevious();
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			// Same split as previous: the service advances when it is on this playlist, otherwise
			// the local cursor moves with reason MANUAL.
			if (isPlaybackActive())
			{
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
			else if (playlist != null)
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
		else if (id == R.id.indicator_shuffle)
		{
			// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL goes back to
			// SEQUENTIAL. The mode comes from getPlaylistMode, so it still works before a playlist
			// exists.
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat)
		{
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
			// current mode counts as OFF, so the first press selects ONE_TRACK.
			final Playlist.RepeatMode oldMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (oldMode)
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
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// onCreateTrackContextMenu puts the track index in the item id and the action in the group
		// id, so both come back here; an id of -1 goes to the base class.
		final int trackIndex = item.getItemId();
		if (trackIndex == -1)
		{
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();
		// Group 6 is track info: the row is remembered and dialog 3 is shown, whose
		// onPrepareDialog starts the lookup for pendingTrackItem.
		if (groupId == 6)
		{
			if (playlist != null)
			{
				final AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null)
				{
					pendingTrackItem = audioItem;
					showDialog(3);
				}
			}
			return true;
		}

		switch (groupId)
		{
		// Groups 1, 2 and 3 are ringtone, notification sound and alarm. Each first needs
		// permission to write system settings (asked through requestSettingsPermission) and then
		// storage permission; disabled kinds do nothing but still return true.
		case 1:
			if (ringtoneAllowed)
			{
				if (canWriteSettings())
				{
					requestStoragePermissionAndSet(1, trackIndex);
				}
				else
				{
					requestSettingsPermission(1, trackIndex);
				}
			}
			break;
		case 2:
			if (notificationAllowed)
			{
				if (canWriteSettings())
				{
					requestStoragePermissionAndSet(2, trackIndex);
				}
				else
				{
					requestSettingsPermission(2, trackIndex);
				}
			}
			break;
		case 3:
			if (alarmAllowed)
			{
				if (canWriteSettings())
				{
					requestStoragePermissionAndSet(3, trackIndex);
				}
				else
				{
					requestSettingsPermission(3, trackIndex);
				}
			}
			break;
		case 4:
			if (shareTrackAllowed)
			{
				int msg = 0;
				Intent share = null;

				if (playlist != null)
				{
					final AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						// Shares the text built from the row's title, artist, album, year and
						// shareable URI; a missing playlist or row shows a toast instead.
						String playingText = buildNowPlayingText(audioItem);
						if (playingText.length() == 0)
						{
							playingText = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
						}

						share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("text/plain");
						share.putExtra(android.content.Intent.EXTRA_TEXT, playingText);
					}
					else
					{
						msg = R.string.error_could_not_get_selected_item;
					}
				}
				else
				{
					msg = R.string.error_no_playlist;
				}

				if (msg != 0)
				{
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}

				if (share != null)
				{
					startActivity(share);
				}
			}
			break;
		// Group 11 downloads a non-live, downloadable track and plays it afterwards. The play
		// request is wrapped in a PendingIntent handed to the cache service as the autoplay
		// action, carrying the row index, player type 3, playlist id, manager prefix, title and a
		// second PendingIntent for loading the saved playlist file.
		case 11: {
			if (playlist != null)
			{
				final AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
				{
					// Each PendingIntent gets its own request code from IdGenerator, so the load
					// and play PendingIntents are not treated as matching ones.
					final int requestCode = IdGenerator.next();
					final Playlist listToPlay = playlist;
					final String titleToPlay = audioItem.title;

					final Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					if (listToPlay != null)
					{
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", listToPlay.id);
					}
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.getPrefix());
					if (titleToPlay != null && !titleToPlay.isEmpty())
					{
						playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", titleToPlay);
					}

					final Intent loadIntent = Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614010008_c4baa039b7_playlist.json");
					playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

					final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (pendingIntent != null)
					{
						// Calls the bound cache service directly when there is one; otherwise
						// starts AudioCacheService with a DOWNLOAD intent carrying the same URI,
						// autoplay flag and PendingIntent.
						if (cacheService != null)
						{
							cacheService.startDownload(audioItem.uri, false, true, pendingIntent);
						}
						else
						{
							final Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(downloadIntent);
						}
						getEventName();
						getString(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);
					}
					else
					{
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		break;
		// Group 12 downloads only, with AUTOPLAY false, and only for non-live downloadable tracks.
		case 12:
			if (playlist != null)
			{
				final AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
				{
					if (cacheService != null)
					{
						cacheService.download(audioItem.uri);
					}
					else
					{
						final Intent downloadIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
						downloadIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
				}
			}
			break;
		// Group 13 cancels a download, and only when the cache service is bound.
		case 13:
			if (playlist != null && cacheService != null)
			{
				final AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null)
				{
					cacheService.cancelDownload(audioItem.uri);
				}
			}
			break;
		case 14:
		case 15:
			playTrack(trackIndex);
			getEventName();
			getString(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);
			break;
		// Groups 16 and 17 pause or stop only when the chosen row is the service's current track
		// in this same playlist; auto play is turned off first.
		case 16:
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
			{
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// Group 18 restarts a track from the beginning by setting its cached progress to 0; when
		// it is the service's current track, playback is stopped first. The list is redrawn only
		// when something changed.
		case 18:
			if (audioService != null && playlist != null)
			{
				boolean updated = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stopPlayback();
					if (cacheService != null)
					{
						cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
					}
					updated = true;
				}
				else if (cacheService != null)
				{
					cacheService.setProgress(playlist.getItemUri(trackIndex), 0);
					updated = true;
				}

				if (updated)
				{
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		// Group 19 deletes the cached file, through the bound service or a DELETE intent to
		// AudioCacheService.
		case 19:
			if (playlist != null)
			{
				final AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null)
				{
					if (cacheService != null)
					{
						cacheService.delete(audioItem.uri);
					}
					else
					{
						final Intent deleteIntent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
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

	@Override
	protected final void applyToolbarColors(final int newContentLayoutId, final int newToolbarLayoutId)
	{
		if (newContentLayoutId != -1)
		{
			// newContentLayoutId is used here as a color: any value other than -1 becomes the
			// background of the music_controls group; the second argument goes on to
			// applyThemeColors.
			controlsColor = newContentLayoutId;

			final LinearLayout controlsGroup = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsGroup != null)
				controlsGroup.setBackgroundColor(controlsColor);
		}

		applyThemeColors(newToolbarLayoutId);
	}

	/**
	 * Each tick flips the time label between visible and invisible; started while paused and
	 * stopped by stopBlinking, which leaves the label visible.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility(labelVisible ? View.VISIBLE : View.INVISIBLE);
				labelVisible = !labelVisible;
			}
		}
	});

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// On connect the controls are refreshed and blinking starts if this playlist is
			// paused, then the two playlists are reconciled.
			audioService = (AudioService)((ServiceBinder)binder).serviceReference.get();
			audioBound = true;

			refreshPlayback();

			if ((audioService != null) && isPlaybackActive() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
			{
				startBlinking();
			}

			// attach the audio service to the current playlist, if any
			if (playlist != null && audioService != null)
			{
				final Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty list that is the same as ours, the
				// activity adopts the service's instance so both share one cursor. If the service
				// holds none or an empty one, it gets ours. A different non-empty list is left as
				// it is.
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if (playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						final PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (playlistAdapter != null)
						{
							playlistAdapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// A requested track from the intent wins over a pending start at track 0; both are
				// cleared so refreshList does not start playback a second time.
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

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; the audioService reference stays until onDestroy.
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			cacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			cacheBound = true;
			// The shared cache file name is set before merging in this activity's own cache file,
			// and that order is kept here.
			cacheService.setCurrentName("audio_cache.dat");
			cacheService.mergeAndLoad("Shoutcastradio_1614010008_c4baa039b7_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			playlistAdapter = null;
		}
	};

	/**
	 * Brings the cache states of the playlist's items in line with the cache settings and the playback state.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Must be set before execute; doInBackground reads the owner's playlist and service fields
		 * from the worker thread.
		 */
		Shoutcastradio_1614010008_c4baa039b7 owner;

		@Override
		protected final Object doInBackground(Object[] args)
		{
			final Playlist ownerPlaylist = owner.playlist;
			boolean changes = false;

			if (ownerPlaylist != null && owner.cacheService != null)
			{
				final boolean cacheEnabled = CacheSettings.isCacheEnabled();
				final boolean cacheDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

				// With a connected audio service each row's playback state is reconciled as well
				// as its download state; without one only the download flags are checked.
				if (owner.audioService != null)
				{
					final boolean isCurrentPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
					// When the service plays a different list, rows are compared against
					// AudioItem.empty() instead of the service's current item.
					final AudioItem currentTrack = isCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();

					final int playlistSize = owner.playlist.size();
					changes = false;
					for (int index = 0; index < playlistSize && !isCancelled(); index++)
					{
						final AudioItem item = owner.playlist.getItem(index);
						if (item == null)
							continue;
						final String uri = item.uri;
						final boolean audioItemSame = item.isSameAs(currentTrack);

						if (owner.cacheService.contains(uri))
						{
							final CacheItem cacheItem = owner.cacheService.getItem(uri);

							// pinned items are unpinned if the cache is disabled or the file is missing;
							// downloaded items are pinned again if the file is still there
							if (cacheItem.downloaded)
							{
								if (!(cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName)))
								{
									owner.cacheService.setDownloaded(uri, false);
									changes = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								if (cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName))
								{
									owner.cacheService.setDownloaded(uri, true);
								}
								else
								{
									owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								changes = true;
							}

							final CacheItem.CacheState state = cacheItem.state;
							// With auto-download on, queued non-live downloadable items start
							// downloading; otherwise a row marked PLAYING or STREAMING that is not
							// the service's current track in this list is set to STOPPED.
							if (cacheDownloadEnabled && state == CacheItem.CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.type.isLiveStream())
								{
									owner.cacheService.download(item.uri);
								}
							}
							else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !audioItemSame))
							{
								owner.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
								changes = true;
							}
						}

						// The service's current row gets STREAMING or PLAYING while playing, or
						// PAUSED while paused; in any other state the row is skipped.
						if (isCurrentPlaylist && audioItemSame)
						{
							final CacheItem.CacheState state;
							if (owner.audioService.isPlaying())
							{
								state = owner.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
							}
							else
							{
								if (!owner.audioService.isPaused())
									continue;
								state = CacheItem.CacheState.PAUSED;
							}
							owner.cacheService.setState(uri, state);
							changes = true;
						}
					}
				}
				else
				{
					// Without the audio service only the download flag rule above runs; rows with
					// no cache entry or nothing to change are skipped.
					final int playlistSize = owner.playlist.size();
					changes = false;
					for (int index = 0; index < playlistSize && !isCancelled(); index++)
					{
						final AudioItem item = owner.playlist.getItem(index);
						if (item == null)
							continue;
						final String uri = item.uri;
						if (owner.cacheService.contains(uri))
						{
							final CacheItem cacheItem = owner.cacheService.getItem(uri);
							if (cacheItem.downloaded)
							{
								if (cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName))
									continue;
								owner.cacheService.setDownloaded(uri, false);
							}
							else
							{
								if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
									continue;
								if (cacheEnabled && owner.isCachedFilePresent(cacheItem.fileName))
								{
									owner.cacheService.setDownloaded(uri, true);
								}
								else
								{
									owner.cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
							}
							changes = true;
						}
					}
				}
			}

			// Boxed as a Boolean; onPostExecute redraws the list only when this is true and the
			// task was not cancelled.
			return changes;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			final Boolean changed = (Boolean)result;

			if (!isCancelled() && changed && owner.recyclerView != null)
			{
				final RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

	/**
	 * Polls the service position once a second while playing; it reposts itself only if the
	 * service is still playing, so the chain ends after a pause or stop. A position of -1 shows
	 * "0:00".
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					final int position = audioService.getCurrentPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setTimeText("0:00");
					}

					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				}
				else
				{
					final int position = audioService.getCurrentPosition();
					if (position != -1)
					{
						setTimeText(TimeFormatter.format(position));
					}
					else
					{
						setTimeText("0:00");
					}

					if (audioService.isPlaying())
						timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

	private void applyThemeColors(int theme)
	{
		// -1 means take the foreground color of the toolbar_theme attribute; if the theme has no
		// such attribute accentColor keeps its previous value. baseColor then falls back to
		// accentColor unless the theme gives a secondary color.
		if (theme == -1)
		{
			final int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0)
			{
				theme = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeRes));
				accentColor = theme;
			}
		}
		else
			accentColor = theme;

		// if the theme doesn't define a base color, use the accent color
		baseColor = accentColor;
		final int themeRes = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (themeRes != 0)
			baseColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeRes), accentColor);

		ImageView btn;
		btn = (ImageView)findViewById(R.id.play);
		if (btn != null)
		{
			// SRC_IN keeps each icon's shape and replaces its color with the accent.
			btn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		btn = (ImageView)findViewById(R.id.pause);
		if (btn != null)
		{
			btn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView tv = (TextView)findViewById(R.id.track_title);
		if (tv != null)
			tv.setTextColor(accentColor);

		tv = (TextView)findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(accentColor);

		btn = (ImageView)findViewById(R.id.stop);
		if (btn != null)
		{
			btn.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void setTrackTitle(String message)
	{
		// The text is stored before the view lookup, so it is still saved and restored if the view
		// does not exist yet.
		statusText = message;

		// The view is looked up lazily; playTrack and onStop null it so refreshPlayback fetches
		// the title again.
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(message);
	}

	private void setTimeText(String message)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(message);
	}

	private void showToast(String message)
	{
		// Null or empty messages show nothing.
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

	private void startBlinking()
	{
		if (titleBlinker != null)
			titleBlinker.start();
	}

	private void stopBlinking()
	{
		// Forces the label visible after stopping so it is never left hidden mid-blink; nothing
		// happens before the label has been looked up.
		if (titleBlinker != null && timeCurrentView != null)
		{
			titleBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	/**
	 * Receives the audio service's state and progress broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// ignore messages for other playlists
			if (!isPlaybackActive())
			{
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
			{
				// update the playing/paused indicators
				final String stateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or not a PlaybackState name.
				switch (AudioService.PlaybackState.valueOf(stateString))
				{
				case Preparing:
					if (null != audioService)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlinking();
					if (seekBar != null)
						seekBar.setProgress(0);
					setTimeText("0:00");
					break;

				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					// On stop the title is cleared unless it already shows the no_track text.
					if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
					{
						setTrackTitle("");
					}
					break;

				case Playing:
					refreshPlayback();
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

				// After any state change the rows are redrawn so their playing and paused markers
				// follow the service.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					final int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setTimeText(TimeFormatter.format(position));
					return;
				}
				final int position = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
				setTimeText(TimeFormatter.format(position));
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows no_track. Non-empty text arriving while the service
				// is stopped becomes an empty title, unless the title already reads no_track.
				if (nowPlayingText != null && nowPlayingText.length() != 0)
				{
					if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				else
				{
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
				return;
			}

			// TRACK_CHANGED needs no handling here; ERROR shows its message in the title line.
			if (!"com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action) && "com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				final String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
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
			final String action = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the playlist field is replaced, so the service's list is
				// compared with the old list: the new one is pushed only when the service has none
				// or was on the same list.
				final boolean replaceService = (audioService != null) && (audioService.getPlaylist() == null || (audioService.getPlaylist().isSameAs(playlist)));
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Shuffle carries over from the old list, while repeat is reset to OFF for the
				// loaded list.
				final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				final Playlist list = Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.getCurrentPlaylist();
				if (list != null)
				{
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// Sync, redraw, save and control refresh run in this order, so the service's
					// current track is put into the new list before the adapter shows it.
					syncWithServicePlaylist(playlist);

					// refresh the displayed list
					refreshList();

					// save the playlist for later use
					savePlaylist();

					if (replaceService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshPlayback();

					if (audioService != null && isPlaybackActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
					{
						startBlinking();
					}
				}
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// loading the saved playlist failed, expand it instead
				expandPlaylist();
				return;
			}

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// an expanded playlist is ready to use

				final boolean replaceService = (audioService != null) && (audioService.getPlaylist() == null || (audioService.getPlaylist().isSameAs(playlist)));
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				final Playlist list = Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.getCurrentPlaylist();
				if (list != null)
				{
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncWithServicePlaylist(playlist);

					refreshList();

					if (replaceService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// disable the refresh action
				hideRefreshAction();
				return;
			}

			if (!"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Only ERROR_EXPANDING needs handling: it hides the refresh progress. valueOf
				// throws for a status name PlaylistStatus does not have.
				final String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					final PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps)
					{
					case ERROR_EXPANDING:
						hideRefreshAction();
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
			final String action = intent.getAction();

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
	 * Hands the given playlist to the audio service, keeping the service's current track and playback state.
	 */
	private void syncWithServicePlaylist(final Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.ensureInitialized();
				// Only a service list that differs from the activity's field is reconciled, and
				// only when it is the same list by identity; another list returns without handing
				// anything over.
				if (!servicePlaylist.isEqualTo((Object)playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}

					// Keeps the service's cursor when its item is the service's current item;
					// otherwise looks the current item up in the new list by item, then by URI.
					// For example, the service on index 4 whose item moved to index 2 after a
					// reload gets index 2 in the new list.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// look the service's current track up in the new playlist
						final AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							index = newPlaylist.indexOf(serviceItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(serviceItem.uri);
							}
						}
						else
							index = -1;
					}

					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The new list takes over the service's playback state and is then handed to the
				// service.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void playTrack(int index)
	{
		// The cursor moves even when the adapter has no item at that index or the service is
		// missing, in which case nothing starts.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if ((adapter != null ? (AudioItem)adapter.getItem(index) : null) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the view reference makes refreshPlayback reload the title for the new
			// track.
			trackTitleView = null;
			// When not bound, the play intent is also used to bind; the controls refresh when the
			// connection arrives.
			if (!audioBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlayback();
		}
	}

	private boolean canWriteSettings()
	{
		boolean canWriteSettings = true;
		// Below Android M writing system settings needs no runtime grant, so this is true there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	private void requestSettingsPermission(final int ringtoneType, final int trackIndex)
	{
		pendingRingtoneType = ringtoneType;
		pendingTrackIndex = trackIndex;
		final String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				switch (which)
				{
				// Opens the system screen for this package's write-settings permission with
				// request code 50; onActivityResult continues from there. Any other button, or
				// cancelling, drops the pending choice.
				case DialogInterface.BUTTON_POSITIVE:
					final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
					startActivityForResult(intent, 50);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRingtoneType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialogInterface)
			{
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults)
	{
		// The request code is the ringtone kind (1, 2 or 3) that requestStoragePermissionAndSet
		// passed; it maps to the RingtoneManager type. The pending choice is cleared whatever the
		// outcome.
		switch (requestCode)
		{
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		pendingRingtoneType = -1;
		pendingTrackIndex = -1;
	}

	private void requestStoragePermissionAndSet(final int ringtoneType, final int trackIndex)
	{
		pendingRingtoneType = ringtoneType;
		pendingTrackIndex = trackIndex;
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
		{
			// When a rationale should be shown, a confirm dialog comes first; its positive button
			// asks for permission using pendingRingtoneType as it is at click time.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
			{
				final String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Shoutcastradio_1614010008_c4baa039b7.this, new String[]{permission}, pendingRingtoneType);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRingtoneType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(final DialogInterface dialogInterface)
					{
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(Shoutcastradio_1614010008_c4baa039b7.this, new String[]{permission}, ringtoneType);
			}
		}
		else
		{
			// Storage is already granted: kinds 1, 2 and 3 map to ringtone, notification and
			// alarm, and the pending choice is cleared.
			switch (ringtoneType)
			{
			case 1:
				setSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}

			pendingRingtoneType = -1;
			pendingTrackIndex = -1;
		}
	}

	private void showConfirmDialog(final String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).a(listener).b(listener).setOnCancelListener(cancelListener).create().show();
	}

	private boolean isPhoneDevice()
	{
		final TelephonyManager phone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; otherwise any phone type but NONE does.
		return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void setSystemSound(final int trackIndex, final int ringtoneType)
	{
		// Checks run in order: external storage mounted, playlist present, valid row, not a live
		// stream, and not a ringtone on a device without a phone; only then does
		// SetRingtoneService get the item, asset folder and type.
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				final AudioItem audioItem;
				if (playlist.isValidIndex(trackIndex))
					audioItem = playlist.getItem(trackIndex);
				else
					audioItem = null;

				if (audioItem != null)
				{
					if (audioItem.type.isLiveStream())
					{
						// live stream
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
						intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(final int ringtoneType)
	{
		int id;

		// Accepts only the three RingtoneManager types used by setSystemSound and throws for
		// anything else.
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			id = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			id = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			id = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(id);
	}

	/**
	 * Called when an item in the list is clicked.
	 */
	@Override
	public final void onTrackClick(final int index)
	{
		// Negative indexes are ignored.
		if (index < 0)
			return;

		playTrack(index);
		getEventName();
		getString(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);
	}

	/**
	 * Obtains a {@link SharedPreferences} object that can be used to save preferences only used by this Activity.
	 *
	 * @return The SharedPreferences object
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the current playlist mode.
	 *
	 * @return the current playlist mode
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		Playlist.ShuffleMode mode = null;
		if (mode == null)
		{
			// The activity's playlist wins, then the service's mode, then SEQUENTIAL.
			if (playlist != null)
			{
				mode = playlist.shuffleMode;
			}
			else if (audioService != null)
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

	private void setPlaylistMode(final Playlist.ShuffleMode mode, final String message)
	{
		if (playlist != null)
		{
			// Sets the mode on both the activity's list and the service's list, which may be the
			// same object, then stores its name under PLAYLIST_MODE with a synchronous commit.
			playlist.shuffleMode = mode;
		}

		final Playlist servicePlaylist;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
		}

		final SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setRepeatMode(final Playlist.RepeatMode mode, final String message)
	{
		// The service gets the mode through its setter and the local list directly; the name is
		// stored under REPEAT_MODE.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}

		final SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void refreshList()
	{
		if (recyclerView == null)
			return;

		// The first call creates the adapter with this activity as both listeners; later calls
		// only swap the playlist in.
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614010008_c4baa039b7));
		}
		else
		{
			final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		restoreScrollPosition();

		if ((playlist != null) && audioService != null)
		{
			// Auto play starts only when the service is stopped, or paused on another list, so a
			// paused session of this same list is left alone. For example, with autoPlayTrack 2
			// and the service paused on this list, nothing plays and the request is dropped.
			if (autoPlayTrack >= 0)
			{
				final boolean activeList = (playlist.isSameAs(audioService.getPlaylist()));
				if (audioService.isStopped() || (audioService.isPaused() && !activeList))
				{
					// activate playlist and begin at given track. this by-passes resume behaviors.
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else
			{
				if (!autoPlayPending)
					return;

				final boolean activeList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !activeList))
				{
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614010008_c4baa039b7_playlist.json");
		// The manager's current playlist is set before the SAVE request is started.
		Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void restoreScrollPosition()
	{
		// Uses the activity's own preferences, not the file from getPrefs; position 0 is the
		// default.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveScrollPosition()
	{
		if (layoutManager != null)
		{
			// -1 means no row is fully visible, stored as 0. The playback state name and current
			// row are stored along with the position.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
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
	 * Checks whether the audio service is working on this activity's playlist.
	 *
	 * @return true if there is a service and a playlist and the service's playlist is the same list
	 */
	private boolean isPlaybackActive()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isCachedFilePresent(final String path)
	{
		// False for a null or empty name or when no cache service is bound; otherwise checks the
		// file at the path the cache service gives for it.
		return cacheService != null && path != null && path.length() > 0 && new File(cacheService.getFilePath(path)).exists();
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause shows only while playing this activity's playlist; otherwise play shows. Exactly
		// one of the two is visible.
		isPlaying = isPlaying && isPlaybackActive();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private void refreshPlayback()
	{
		// update the play/pause button states and the time display

		if (audioService != null && isPlaybackActive())
		{
			// The title is set only when the view reference was cleared, so a title set by a
			// broadcast is kept.
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				final int position = audioService.getCurrentPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");

				// begin updating the time display
				if (audioService.isPlaying() && timeCurrentView != null)
				{
					// Removing first keeps a single polling chain even when this runs repeatedly.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	// used by the track info callbacks
	static void showStreamInfo(Shoutcastradio_1614010008_c4baa039b7 activity, AudioItem item, ShoutcastInfo info)
	{
		// Static entry for the info callbacks, which reach startTrackInfo through it.
		activity.startTrackInfo(item, info);
	}

	private void startTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		// The lookup is over, so the task and pending item are cleared before the dialogs change.
		trackInfoTask = null;
		pendingTrackItem = null;

		if (uiHandler != null)
		{
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Removes the progress dialog, fills the fields, resets the scroll and shows
					// dialog 2, all in the handler's run.
					removeDialog(3);
					fillTrackInfo(item, info);
					trackInfoScrollY = 0;
					trackInfoShowing = true;
					showDialog(2);
					differsFromLastHtml(item.uri);
				}
			});
		}
	}

	private void fillTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		final String shoutcastInfo;

		// Compared by identity with ShoutcastInfo.empty(). With stream data, the song title goes
		// below the track title after two line breaks, and five lines of status, listeners, peak,
		// maximum and bitrate fill the stream section.
		if (info != null && info != ShoutcastInfo.empty())
		{
			String eol = System.getProperty("line.separator");

			if (info.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.title + eol + eol + info.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.title;
			}

			shoutcastInfo = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol +
					getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eol +
					getString(R.string.metadata_peak_listeners, info.peakListeners) + eol +
					getString(R.string.metadata_max_listeners, info.maxListeners) + eol +
					getString(R.string.metadata_bitrate, info.bitrate);
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcastInfo = "";
		}

		trackInfoShoutcast = shoutcastInfo;

		// These are always emptied here, so their rows are hidden in dialog 2.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";

		trackInfoDescription = item.description;
	}

	private boolean differsFromLastHtml(final String uri)
	{
		// A null URI counts as not different.
		return uri != null && !uri.equals(lastBadHtml);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuAllowed)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				// The share action is pinned to the toolbar with its own icon; when sharing is off
				// the item is removed.
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when the playlist can be expanded; the reference lets
		// showRefreshAction and hideRefreshAction expand or collapse it, and progress requested
		// earlier is shown now.
		if (refreshAvailable)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressOn)
			{
				showRefreshAction();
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
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Saves the list position when the Activity is paused.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Stores the list position, playback state and current row every time the activity leaves
		// the foreground.
		saveScrollPosition();
		retainingInstance = false;
	}

	@Override
	public void onDestroy()
	{
		// Stops a running info lookup so it does not report back to a destroyed activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Binds to the audio service if needed and registers the broadcast receivers.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// determine the player type the user wants to use by default
		playerType = PodcastPreferences.getPlayerType(this);

		// connect to the audio service
		if (!audioBound && !bindRequested)
		{
			bindRequested = true;
			final Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// listen for player notifications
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

		// listen for ringtone operation notifications
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		// listen for playlist load/expand/save notifications
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}

		// sync up with the service in case it is playing the same playlist
		refreshPlayback();
	}

	/**
	 * Saves an expandable playlist, disconnects from the audio service and unregisters the broadcast receivers.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// An expandable list is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (syncTask != null)
		{
			syncTask.cancel(true);
			syncTask = null;
		}

		// Unbinds only when connected; both flags are cleared so onStart binds again.
		if (audioBound)
		{
			unbindService(audioConnection);
			audioBound = false;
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
		if (timeCurrentView != null)
			timeCurrentView.removeCallbacks(progressUpdater);

		trackTitleView = null;
		seekBar = null;

		hideRefreshAction();
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		// Group ids 6, 1, 2, 3 and 4 match the cases in onContextItemSelected, and the item id is
		// the track index. The info item needs an actual item; the ringtone item also needs a
		// phone device.
		if (playlist == null || !playlist.isValidIndex(index))
			return;

		final AudioItem audioItem = playlist.getItem(index);
		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneAllowed)
		{
			if (isPhoneDevice())
			{
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
		}
		if (notificationAllowed)
		{
			menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed)
		{
			menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareTrackAllowed)
		{
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		// Dialog 2 is the track info dialog, built once; its content is filled in onPrepareDialog
		// each time it shows. Its button and cancel both clear trackInfoShowing.
		case 2: {
			final LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					trackInfoShowing = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					trackInfoShowing = false;
				}
			}).create();
		}
		break;

		// Dialog 3 is an indeterminate progress dialog shown during a lookup; cancelling it
		// cancels the task, clears the pending item and removes the dialog so it is rebuilt next
		// time.
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					if (trackInfoTask != null)
					{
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

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
		case 2:
			// Each section (artist, album, year, stream data, description) shows its heading,
			// divider line and text only when its value is non-empty, and hides all three
			// otherwise.
			if (trackInfoShowing && trackInfoView != null)
			{
				TextView textView;
				View labelView, rowView;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					String text;
					// A null or empty title shows the track_has_no_title text.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
					{
						text = getString(R.string.track_has_no_title);
					}
					else
					{
						text = trackInfoTitle;
					}
					textView.setText(text);
				}

				labelView = trackInfoView.findViewById(R.id.artist_heading);
				rowView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (rowView != null)
						rowView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (rowView != null)
						rowView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.album_heading);
				rowView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (rowView != null)
						rowView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (rowView != null)
						rowView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.year_heading);
				rowView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (rowView != null)
						rowView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (rowView != null)
						rowView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				rowView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (rowView != null)
						rowView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (rowView != null)
						rowView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.description_heading);
				rowView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (rowView != null)
						rowView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after the description text has been
							// laid out.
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
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (rowView != null)
						rowView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
			break;

		case 3: {
			final AudioItem audioItem = pendingTrackItem;
			// With no pending item the failure toast is posted and no task starts.
			if (audioItem == null)
			{
				if (uiHandler != null)
				{
					uiHandler.post(new Shoutcastradio_1614010008_c4baa039b7_TrackInfoFailedToast(this));
				}
				return;
			}

			// Live streams start StreamInfoTask on the stream URI unless it equals lastBadHtml, in
			// which case the dialog opens at once with empty stream data.
			if (audioItem.type.isLiveStream())
			{
				// STREAMING
				if (differsFromLastHtml(audioItem.uri))
				{
					pendingTrackItem = audioItem;
					final Shoutcastradio_1614010008_c4baa039b7_StreamInfoListener listener = new Shoutcastradio_1614010008_c4baa039b7_StreamInfoListener(this, audioItem);
					final StreamInfoTask task = new StreamInfoTask(listener);
					trackInfoTask = task;
					task.execute(new String[]{audioItem.uri});
					return;
				}

				startTrackInfo(audioItem, ShoutcastInfo.empty());
				return;
			}

			pendingTrackItem = audioItem;
			final Shoutcastradio_1614010008_c4baa039b7_TrackInfoReceiver listener = new Shoutcastradio_1614010008_c4baa039b7_TrackInfoReceiver(this, audioItem);
			// Assets are opened by folder plus name; with no playlist the built-in asset folder is
			// used, and an empty folder means the name alone.
			if (audioItem.isAsset())
			{
				// ASSET
				final AssetInfoTask task = new AssetInfoTask(listener);
				trackInfoTask = task;
				try
				{
					final String name = audioItem.uri;
					final String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614010008_c4baa039b7/radio_playlist_132";
					String path;
					if (folder == null || "".equals(folder))
						path = name;
					else
						path = folder + "/" + name;

					task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					trackInfoTask = null;
					pendingTrackItem = null;

					if (uiHandler != null)
					{
						uiHandler.post(new Shoutcastradio_1614010008_c4baa039b7_TrackInfoWithoutTags(this, audioItem));
					}
					return;
				}
			}

			// REMOTE
			final RemoteInfoTask task = new RemoteInfoTask(listener);
			trackInfoTask = task;
			task.execute(new String[]{audioItem.uri});
		}
		break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		// Always answers with the no_current_track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		// Saves the list position before starting expansion, so the list can return to it after
		// the rebuilt list arrives.
		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			getEventName();
			getString(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);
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
		case R.id.share: {
			String playingText = "";
			// Prefers the service's now-playing text and the current item's shareable URI; with no
			// service track it uses the playlist's current item, and with nothing at all the theme
			// label.
			if (audioService != null && audioService.hasCurrentTrack())
			{
				String trackTitle = audioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				{
					playingText = getString(R.string.listening_to, trackTitle);
				}

				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.hasShareableUri())
				{
					if (playingText.length() > 0)
					{
						playingText += " ";
					}
					playingText += audioItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				playingText = buildNowPlayingText(playlist.getCurrentItem());
			}

			if (playingText.length() == 0)
			{
				playingText = getString(R.string.listening_to, TrackLabels.getLabel(this, themeIndex));
			}

			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(android.content.Intent.EXTRA_TEXT, playingText);
			startActivity(share);

			handled = true;
		}
		break;
		// The shuffle items do not set handled, so the base class also receives them.
		case R.id.shuffle_mode_off:
			setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, Shoutcastradio_1614010008_c4baa039b7.this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts, then adds the URI when it can
	 * be shared; with no title the URI alone is used. For example, title "Song", artist "A", no
	 * album, year "1999" gives "Song (A, 1999)". The result goes into the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String trackTitle = "";
		if (audioItem != null)
		{
			final String title = audioItem.title;
			if (title != null && title.length() > 0)
			{
				final String artist = audioItem.artist;
				final String album = audioItem.album;
				final String year = audioItem.year;

				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear)
				{
					trackTitle = title + " (";
					if (hasArtist)
					{
						trackTitle += artist;
						if (hasAlbum)
						{
							trackTitle += ", " + album;
						}
						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						trackTitle += album;
						if (hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if (hasYear)
					{
						trackTitle += year;
					}
					trackTitle += ")";
				}
				else
				{
					trackTitle = title;
				}

				if (audioItem.hasShareableUri())
				{
					if (trackTitle.length() > 0)
					{
						trackTitle += " ";
					}

					trackTitle += audioItem.uri;
				}
			}
			else if (audioItem.uri != null && audioItem.uri.length() > 0)
			{
				trackTitle = audioItem.uri;
			}
		}

		return getString(R.string.listening_to, trackTitle);
	}

	@Override
	protected final String getActivityTypeName()
	{
		return "Radio";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private static String getEventName()
	{
		// Always yields "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Starts the asynchronous expansion of the playlist. When the expansion completes, the playlist will be replaced in the adapter.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.class);

		// An empty playlist carrying the asset folder, modes and owner class is published to the
		// manager first; the intent then passes the ids of the file, title, description and type
		// arrays.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614010008_c4baa039b7/radio_playlist_132";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614010008_c4baa039b7_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614010008_c4baa039b7_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614010008_c4baa039b7_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614010008_c4baa039b7_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614010008_c4baa039b7_playlist.json");
		// The manager saves the result itself, which is why the EXPANDED branch of the receiver
		// does not save.
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Starts the asynchronous loading of the playlist by sending a request to the Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.
	 *
	 * @param maxAgeMillis Maximum age (in milliseconds) of a saved playlist that is acceptable
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent managerIntent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614010008_c4baa039b7.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.class);
		managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614010008_c4baa039b7_playlist.json");
		// onCreate passes 86400000 ms (24 hours) normally and 0 when the track info dialog is
		// being restored; onRestart also uses 86400000.
		managerIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(managerIntent);
	}

	private void showRefreshAction()
	{
		if (null != refreshItem)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
		// remember to show the progress once the menu item exists
		refreshProgressOn = null == refreshItem;
	}

	private void hideRefreshAction()
	{
		if (null != refreshItem)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshProgressOn = false;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable lists react: an EXPANDED status expands again, a SAVED one reloads the
		// saved file if at most 24 hours old, and any other status does nothing.
		if (playlistExpandable)
		{
			AdLoader.refresh();
			final PlaylistStatus status = Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the instance is being kept across a configuration change; onPause clears the
		// flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		if (pendingTrackItem != null)
			state.putParcelable("GettingTrackInfo", pendingTrackItem);

		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", trackInfoShowing);

		// The scroll is read from the live dialog only while it is showing; otherwise the last
		// stored value is kept.
		if (trackInfoShowing && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		// These keys mirror the ones onCreate reads back.
		state.putBoolean("StartProgressWhenActionReady", refreshProgressOn);
		state.putBoolean("NeedRefreshAction", refreshAvailable);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	/**
	 * Sets up the controls and the list, restores the saved state and loads or builds the playlist.
	 */
	@Override
	public void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1614010008_c4baa039b7_activity_title);

		// The controls layout is inflated into the stub before the buttons are looked up, since
		// play, pause and stop are found only after that.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null)
				stub.setVisibility(View.GONE);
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

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The list keeps a fixed size and uses a vertical LinearLayoutManager, which
		// saveScrollPosition and restoreScrollPosition rely on.
		recyclerView.setHasFixedSize(true);
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeIndex == -1)
			themeIndex = TrackLabels.getDefaultIndex(this);

		boolean trackInfo = false;

		if (savedState != null)
		{
			// trackInfo becomes true when the dialog was showing or a lookup was pending;
			// loadPlaylist then gets a maximum age of 0 instead of 24 hours.
			trackInfo = savedState.getBoolean("ShowingTrackInfo");
			trackInfoShowing = trackInfo;

			lastBadHtml = savedState.getString("LastBad7Html");

			pendingTrackItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
				trackInfo = true;

			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");

			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

			statusText = savedState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshProgressOn = savedState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		final Intent intent = getIntent();
		// The auto-play request is read only on a fresh start, not after recreation.
		if (intent != null && savedState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// If the manager is idle, an expandable list is loaded in the background and arrives
		// through PlaylistManagerReceiver, while a fixed list is built from the resource arrays
		// and shown at once. If the manager is busy, its broadcasts are awaited and the refresh
		// progress shows during an expansion.
		if (!Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.isActive(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614010008_c4baa039b7_track_types, R.array.Shoutcastradio_1614010008_c4baa039b7_track_files);
			if (playlistExpandable)
			{
				refreshAvailable = true;
				loadPlaylist(!trackInfoShowing && !trackInfo ? 86400000L : 0L);
			}
			else
			{
				final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614010008_c4baa039b7/radio_playlist_132";
				final Playlist.PlaylistBuilder trackBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614010008_c4baa039b7_track_files, R.array.Shoutcastradio_1614010008_c4baa039b7_track_titles, R.array.Shoutcastradio_1614010008_c4baa039b7_track_descriptions, R.array.Shoutcastradio_1614010008_c4baa039b7_track_types);
				trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				trackBuilder.shuffleMode = getPlaylistMode();
				trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
				trackBuilder.ownerClassName = getClass().getName();
				playlist = trackBuilder.build();

				refreshList();
			}
		}
		else
		{
			if (savedState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614010008_c4baa039b7_track_types, R.array.Shoutcastradio_1614010008_c4baa039b7_track_files);
				refreshAvailable = playlistExpandable;
			}
			if (Shoutcastradio_1614010008_c4baa039b7_PlaylistManager.isExpanding(this))
			{
				showRefreshAction();
			}
		}

		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadBannerAd(this, adLayout);

		final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}

		// -1 makes the colors come from the toolbar theme.
		applyThemeColors(-1);
	}
}
