/*
 * Runs a radio playlist screen: it obtains a playlist, shows it in a RecyclerView and drives a
 * bound AudioService with action intents, while the service's local broadcasts update the title,
 * time, seek bar and play or pause buttons. A playlist manager service loads, expands and saves
 * the playlist and reports back by broadcast; the activity then adopts the published playlist and
 * hands it to the audio service. Row context menus fetch track or stream info into dialogs, share,
 * download, delete, or set a track as a sound after permission steps. Playback UI follows the
 * service only while the service's playlist isSameAs this one.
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
 * Acts as its own click, track-click and track-menu listener, so the control buttons and the
 * PlaylistAdapter rows call straight back into the handlers below.
 */
public class Shoutcastradio_1614009608_5029897841 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * Action codes for setting a sound. requestStorageAndSet also passes them as permission
	 * request codes, so they must stay equal to the PERMISSION_FOR_*_REQUEST values (1, 2, 3) for
	 * onRequestPermissionsResult to map a grant back to the right sound type. They also match
	 * context menu groups 1 to 3.
	 */
	private static final int ACTION_RINGTONE = 1;
	private static final int ACTION_NOTIFICATION = 2;
	private static final int ACTION_ALARM = 3;

	/**
	 * Request code for the system write-settings screen, checked in onActivityResult; it must stay
	 * distinct from the permission request codes above.
	 */
	private static final int WRITE_SETTINGS_REQUEST = 50;

	/**
	 * Prefix for the files this screen owns: KEY + "_playlist.json" for the saved playlist and KEY
	 * + "_cache.dat" for the cache data merged when the cache service connects.
	 */
	static final private String KEY = "Shoutcastradio_1614009608_5029897841";

	static final private int PERMISSION_FOR_RINGTONE_REQUEST = 1;
	static final private int PERMISSION_FOR_NOTIFICATION_REQUEST = 2;
	static final private int PERMISSION_FOR_ALARM_REQUEST = 3;

	private static boolean initialized = true;

	/**
	 * Shared by all instances; shouldShowAds asks it whether ads are on.
	 */
	private static AndromoActivity.AdHelper helper = new AndromoActivity.AdHelper();

	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop; the null
	 * checks in onStart keep a receiver from being registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the instance state and compared with the no-track string when playback stops.
	 */
	private String statusText;

	/**
	 * Set when the service connects and cleared only in onDestroy. Most playback code checks it
	 * for null because binding is asynchronous.
	 */
	private AudioService audioService;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private int backgroundColor;
	/**
	 * Replaced by applyThemeColors, which tints the player controls and texts with these values.
	 */
	private int toolbarColor = -536870913;
	private int toolbarAccentColor = -536870913;

	/**
	 * serviceBound holds from onServiceConnected until a disconnect or onStop. serviceBinding
	 * marks a bind request in flight, so onStart does not bind a second time.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Switches for the context menu entries. onCreateTrackContextMenu adds an entry only when its
	 * switch is on, and onContextItemSelected checks the switch again.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareItemEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Player views are looked up lazily by the helper methods. onStop sets trackTitleView and
	 * seekBar back to null, so they are found again on the next use.
	 */
	private TextView timeView;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private ImageButton playButton, pauseButton, stopButton;

	/**
	 * Phase of the blink cycle. It starts false, so the first tick hides the time and the next one
	 * shows it.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created on the thread that constructs the activity, which is the main thread, so runnables
	 * posted from task callbacks do their UI work there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Index of the app label used in share texts; onCreate fills it from TrackLabels while it is
	 * still -1.
	 */
	int appLabelId = -1;
	/**
	 * A sound request waiting on a permission dialog: the action or request code and the track
	 * index. Both are -1 when nothing is pending. They carry the request through the system
	 * dialogs and are reset after every outcome.
	 */
	private int pendingType = -1;
	private int pendingTrack = -1;

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, -1 for none. It is consumed once,
	 * by onServiceConnected or by refreshList, whichever gets both playlist and service first.
	 */
	private int autoPlayTrack = -1;

	/**
	 * True while the info dialog (id 2) should be visible. It is saved across recreation and
	 * cleared by the dialog's button or by cancelling it.
	 */
	boolean showingTrackInfo;
	/**
	 * The refresh menu item. It is null until the menu is created, or when the playlist is not
	 * expandable. expandRefreshAction and collapseRefreshAction show and hide its progress view
	 * through it.
	 */
	private MenuItem refreshItem;
	private View trackInfoView;
	/**
	 * Set when refresh progress was requested before the menu existed; onCreateOptionsMenu expands
	 * the item once it finds it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * True for an expandable playlist, which keeps the refresh item in the options menu.
	 */
	private boolean needRefreshAction;
	/**
	 * The list shown on screen and, when it isSameAs the service's list, the one being played.
	 * Service callbacks can replace it with the service's own instance, and manager broadcasts
	 * with the manager's instance.
	 */
	private Playlist playlist;
	private boolean playlistIsExpandable;
	/**
	 * True only between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean configRetained;
	/**
	 * Request to start from track 0 once service and playlist are both ready. onCreate resets it
	 * to false.
	 */
	private boolean pendingAutoPlay;

	/**
	 * Contents of the info dialog. showTrackInfo fills these fields and onPrepareDialog reads
	 * them. They are saved in the instance state, so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched while the progress dialog (id 3) shows. A non-null value
	 * marks a fetch in progress and is saved in the instance state.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running info task. It is cancelled when its progress dialog is cancelled or when the
	 * activity is destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A stream URL compared by differsFromLastHtml: a live stream whose URL equals it gets an info
	 * dialog without a new fetch. Restored from and saved to the instance state.
	 */
	volatile String lastErrorHtml;

	/**
	 * Background pass that reconciles cache records; onStop cancels and drops it.
	 */
	private CacheSyncTask cacheTask;
	/**
	 * Bound cache service. When it is null, the download and delete menu actions send intents to
	 * AudioCacheService instead of calling it.
	 */
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private PlaylistLoader cacheInfo;
	/**
	 * All receivers register with this in-process manager, so only broadcasts sent inside the app
	 * reach them.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Connection to AudioService. Once the service is known, it updates the UI and reconciles the
	 * activity's playlist with the service's.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
			// The service comes from the reference the binder holds; it may still be null, and the
			// checks below allow for that.
			audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
			serviceBound = true;
			isRadio();

			// Title, time and buttons can now be read from the service's state.
			refreshPlayback();

			// A service paused on this playlist resumes the blinking time display that onStop
			// switched off.
			if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
			{
				if (blinker != null)
					blinker.start();
			}

			if (playlist != null && audioService != null)
			{
				Playlist audioServicePlaylist = audioService.getPlaylist();
				// A non-empty service playlist is the one in play. When it isSameAs ours, the
				// activity adopts the service's instance, so both share one current index and
				// state. A service playlist for another list is left alone.
				if (audioServicePlaylist != null && audioServicePlaylist.size() != 0)
				{
					if (playlist.isSameAs(audioServicePlaylist))
					{
						playlist = audioServicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(isAutoPlay());
						isAutoPlay();
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(audioServicePlaylist);
					}
				}
				else
				{
					// A service with no playlist or an empty one receives this activity's
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(isAutoPlay());
				}
				isAutoPlay();

				// An explicit AutoPlayTrack index wins over pendingAutoPlay. Both are consumed, so
				// a later reconnection does not restart playback. Example: launched with
				// AutoPlayTrack 2, the first connection plays track 2 and resets autoPlayTrack to
				// -1.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingAutoPlay = false;
					return;
				}
				if (pendingAutoPlay)
				{
					playTrack(0);
					pendingAutoPlay = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName)
		{
			// Only the flag is reset; audioService keeps its old reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService. On connect it sets the service's current name to
	 * audio_cache.dat and calls mergeAndLoad with this screen's cache file. On disconnect it drops
	 * cacheInfo.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
			cacheBound = true;
			audioCacheService.setCurrentName("audio_cache.dat");
			audioCacheService.mergeAndLoad(KEY + "_cache.dat");
			isAutoPlay();
		}
	
		@Override
		public final void onServiceDisconnected(ComponentName componentName)
		{
			cacheBound = false;
			cacheInfo = null;
			isAutoPlay();
		}
	};

	// Toggles the time display on and off while playback is paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if (timeView != null)
			{
				if (blinkVisible)
					timeView.setVisibility(View.VISIBLE);
				else
					timeView.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Polls the service once per second while it plays and copies the position into the seek bar
	 * and the time text; a position of -1 shows 0:00. It reposts itself on the seek bar when there
	 * is one, otherwise on the time view. Posting stops as soon as the service no longer plays.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getCurrentPosition();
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
						seekBar.postDelayed(Shoutcastradio_1614009608_5029897841.this.progressUpdater, 1000L);
					return;
				}
				isRadio();
				int position = audioService.getCurrentPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying())
					timeView.postDelayed(Shoutcastradio_1614009608_5029897841.this.progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Shows exactly one of play and pause. Pause shows only while playing and while the service
	 * plays this playlist; play shows otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean isSelectedTrackPlaying = playing && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (isSelectedTrackPlaying)
				playButton.setVisibility(View.GONE);
			else 
				playButton.setVisibility(View.VISIBLE);
		}
	
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isSelectedTrackPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else 
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing unless the service plays this playlist. The title is written only when
	 * trackTitleView is null, which is the case after playTrack or onStop cleared it, so each new
	 * track or restart gets its now-playing text once. Removing callbacks before posting keeps the
	 * poll from being queued twice on the time view.
	 */
	private void refreshPlayback()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int position = audioService.getCurrentPosition();
				String time = (position != -1 ? TimeFormatter.format(position) : "0:00");
				setTimeText(time);

				if (audioService.isPlaying() && timeView != null)
				{
					timeView.removeCallbacks(progressUpdater);
					timeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
				setTimeText("0:00");
			boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
		}
	}
	
	/**
	 * True only when both objects exist and the service's playlist isSameAs this one. Every UI
	 * update driven by the service is gated on this.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Fixed answers for this radio screen: not seekable, radio, shows now-playing text, no auto
	 * play, repeat off. isAutoPlay feeds setAutoPlay(false) to the service, and getRepeatMode
	 * resets the repeat mode of each playlist the manager publishes.
	 */
	private static boolean isSeekable()
	{
		return false;
	}

	private static boolean isRadio()
	{
		return true;
	}

	private static boolean showsNowPlayingText()
	{
		return true;
	}

	private static boolean isAutoPlay()
	{
		return false;
	}

	private static Playlist.RepeatMode getRepeatMode()
	{
		return Playlist.RepeatMode.OFF;
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1614009608_5029897841_activity_title);
	}

	@Override
	protected final String getActivityTypeName()
	{
		return "Radio";
	}

	@Override
	public final String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Handles results for the storage permission asked in requestStorageAndSet, whose request code
	 * is the action code. Example: a grant for code 2 sets pendingTrack as the notification sound.
	 * A denial or an empty result from a cancelled request does nothing. The pending request is
	 * cleared in every case, including codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_FOR_RINGTONE_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						setAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PERMISSION_FOR_NOTIFICATION_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						setAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case PERMISSION_FOR_ALARM_REQUEST:
				if (grantResults.length > 0)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						setAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingType = -1;
		pendingTrack = -1;
	}

	/**
	 * Finds the time view on first use and does nothing when the layout has none.
	 */
	private void setTimeText(String text)
	{
		if (timeView == null)
			timeView = (TextView)findViewById(R.id.time_current);
		if (timeView != null)
			timeView.setText(text);
	}
	
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Moves the playlist cursor first, so the index is kept even when nothing can play yet.
	 * Playback starts only with an adapter item and a service: the playlist goes to the service,
	 * then a play intent carrying TRACK_INDEX is started. Clearing trackTitleView makes the next
	 * refreshPlayback write the new title. When not bound, it binds with the same intent and
	 * returns, and onServiceConnected refreshes the UI later.
	 */
	private void playTrack(int listPosition)
	{
		if (playlist != null)
			playlist.setCurrentIndex(listPosition);
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = (adapter != null ? (AudioItem)adapter.getItem(listPosition) : null);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", listPosition);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			refreshPlayback();
		}
	}

	/**
	 * Stores type and track in the pending fields, then checks storage write permission. Without
	 * it, a rationale dialog may come first, whose positive button asks with pendingType as the
	 * request code; otherwise the permission is asked at once with the type.
	 * onRequestPermissionsResult finishes either path. With permission the sound is set at once.
	 * Example: ACTION_ALARM for track 3 calls setAsSound(3, TYPE_ALARM).
	 */
	private void requestStorageAndSet(int type, int listPosition)
	{
		pendingType = type;
		pendingTrack = listPosition;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1614009608_5029897841.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingType = -1;
								pendingTrack = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingType = -1;
						pendingTrack = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			return;
		}
		switch (type)
		{
			case ACTION_RINGTONE:
				setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
				break;
			case ACTION_NOTIFICATION:
				setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ACTION_ALARM:
				setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
				break;
		}
		pendingType = -1;
		pendingTrack = -1;
	}

	/**
	 * Before API 23 (M) writing system settings needs no runtime grant, so this is true there;
	 * from M on, Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings()
	{
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			hasPermission = Settings.System.canWrite(this);
		}
		return hasPermission;
	}

	/**
	 * Explains why write-settings access is needed. The positive button opens the system screen
	 * for this package with request code 50, and onActivityResult then resumes the pending
	 * request. Negative or cancel drop it.
	 */
	private void requestWriteSettings(int type, int listPosition)
	{
		pendingType = type;
		pendingTrack = listPosition;

		showMessageDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
						startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingType = -1;
						pendingTrack = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingType = -1;
				pendingTrack = -1;
			}
		});
	}

	/**
	 * Passes the same click listener to both builder calls, so callers tell presses apart by the
	 * which argument; cancelListener covers cancellation of the dialog.
	 */
	private void showMessageDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.a(listener)
				.b(listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * Handles only the write-settings result: if access is now granted, the pending sound request
	 * continues to the storage permission step; otherwise it is dropped. Every result still goes
	 * to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == WRITE_SETTINGS_REQUEST)
		{
			if (canWriteSettings())
			{
				if (pendingType != -1 && pendingTrack != -1)
					requestStorageAndSet(pendingType, pendingTrack);
			}
			else
			{
				pendingType = -1;
				pendingTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks, in this order: external storage mounted, a playlist, a valid index with an item, not
	 * a live stream, and for ringtones a phone radio. Each failure shows a toast naming the
	 * problem. Only then is SetRingtoneService started with the item, the playlist's asset folder
	 * and the RingtoneManager type.
	 */
	private void setAsSound(int listPosition, int type)
	{
		if (isExternalStorageMounted())
		{
			AudioItem item = null;

			if (playlist != null)
			{
				if (playlist.isValidIndex(listPosition))
					item = playlist.getItem(listPosition);
				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					return;
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				return;
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Maps a RingtoneManager type to its display name. Only the three types used here are
	 * accepted; any other throws IllegalArgumentException.
	 */
	private String soundTypeName(int type)
	{
		int resId;
		switch (type)
		{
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * A device whose phone type is PHONE_TYPE_NONE has no phone. Without a TelephonyManager the
	 * device is assumed to have one.
	 */
	private boolean hasPhone()
	{
		boolean yes = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null)
		{
			int phoneType = tm.getPhoneType();
			yes = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return yes;
	}
	
	/**
	 * Uses the action code as group id and the track index as item id, so onContextItemSelected
	 * can recover both. Example: sharing track 5 is group 4, id 5. The info entry (group 6)
	 * appears only when the item exists, and the ringtone entry also needs a phone. An invalid
	 * index gives an empty menu.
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
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasPhone())
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			if (shareItemEnabled)
				menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Decodes the group and item ids set by onCreateTrackContextMenu. Item id -1 is not a track
	 * and goes to the superclass, as do unknown groups. Every known group returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		int index = menuItem.getItemId();
		if (index == -1)
			return super.onContextItemSelected(menuItem);

		int groupId = menuItem.getGroupId();
		// Stores the item and shows the progress dialog; onPrepareDialog for id 3 then starts the
		// fetch for gettingTrackInfoItem.
		if (groupId == 6)
		{
			if (playlist != null)
			{
				AudioItem item = playlist.getItem(index);
				if (item != null)
				{
					gettingTrackInfoItem = item;
					showDialog(3);
				}
			}
			return true;
		}

		switch (groupId)
		{
			// Each sound action first needs write-settings access, then storage permission, and
			// goes through those two steps in that order.
			case 1:
				if (ringtoneEnabled)
				{
					if (canWriteSettings())
						requestStorageAndSet(ACTION_RINGTONE, index);
					else
						requestWriteSettings(ACTION_RINGTONE, index);
				}
				break;
			case 2:
				if (notificationEnabled)
				{
					if (canWriteSettings())
						requestStorageAndSet(ACTION_NOTIFICATION, index);
					else
						requestWriteSettings(ACTION_NOTIFICATION, index);
				}
				break;
			case 3:
				if (alarmEnabled)
				{
					if (canWriteSettings())
						requestStorageAndSet(ACTION_ALARM, index);
					else
						requestWriteSettings(ACTION_ALARM, index);
				}
				break;
			// Shares text describing the track. getContextPlaylistAndItem already shows a toast
			// when there is no item, and no intent is sent then.
			case 4:
				if (shareItemEnabled)
				{
					Intent send = null;
					AudioItem item = getContextPlaylistAndItem(index);
					if (item != null)
					{
						String describe = describeTrack(item);
						if (describe.length() == 0)
						{
							describe = getString(R.string.listening_to, TrackLabels.getLabel(this, appLabelId));
						}
						send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, describe);
					}
					if (send != null)
						startActivity(send);
				}
				break;
			case 11:
			{
				// Download the track, then play it when the download is done
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isDownloadable() && !item.type.isLiveStream())
					{
						// Each PendingIntent gets a fresh request code from IdGenerator, because
						// PendingIntents whose intents differ only in extras count as the same one
						// and would reuse old extras. The play intent carries what the service
						// needs to rebuild the playlist later: its id, the manager's key prefix,
						// the title, and a nested intent that loads KEY_playlist.json.
						int requestCode = IdGenerator.next();
						Playlist pl = playlist;
						String title = item.title;
						Intent play = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);
						play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);
						play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
						if (pl != null)
							play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", pl.id);
						play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614009608_5029897841_PlaylistManager.getKeyPrefix());
						if (title != null && !title.isEmpty())
							play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
						Intent load = Shoutcastradio_1614009608_5029897841_PlaylistManager.createLoadIntent(this, KEY + "_playlist.json");
						play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), load, 0));
						PendingIntent intent = PendingIntent.getService(this, requestCode, play, 0);
						if (intent != null)
						{
							// With the cache service bound, the download starts directly.
							// Otherwise a DOWNLOAD intent carrying AUTOPLAY true and the play
							// PendingIntent is sent to it.
							if (audioCacheService != null)
								audioCacheService.startDownload(item.uri, false, true, intent);
							else
							{
								Intent download = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
								download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
								download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", intent);
								startService(download);
							}
							analyticsEventName();
							getString(R.string.Shoutcastradio_1614009608_5029897841_activity_title);
						}
						else
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// Download only, for a downloadable item that is not a live stream: a direct call when
			// the cache service is bound, an intent otherwise.
			case 12:
			{
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isDownloadable() && !item.type.isLiveStream())
					{
						if (audioCacheService == null)
						{
							Intent download = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
							download.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false);
							startService(download);
						}
						else
							audioCacheService.download(item.uri);
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
			{
				if (playlist != null && audioCacheService != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null)
						audioCacheService.cancelDownload(item.uri);
				}
				break;
			}
			// Both groups start the track the same way a row tap does.
			case 14:
			case 15:
				playTrack(index);
				analyticsEventName();
				getString(R.string.Shoutcastradio_1614009608_5029897841_activity_title);
				break;
			// Pause and stop act only on the track the service is currently playing from this
			// playlist; other rows are ignored.
			case 16:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
				break;			
			case 17:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
				break;			
			// Stops the current track and resets its cached progress to 0. For any other track
			// only the progress is reset, and only when the cache service is bound. The list is
			// redrawn when anything changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean updateList = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updateList = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updateList = true;
					}
					if (updateList)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;			
			// Deletes the item's cached copy, directly or through a DELETE intent when the cache
			// service is not bound.
			case 19:
			{
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(index);
					if (item != null)
					{
						if (audioCacheService == null)
						{
							Intent delete = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", item.uri);
							startService(delete);
						}
						else
							audioCacheService.delete(item.uri);
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	// Builds the analytics event name; the result is not reported anywhere
	private static String analyticsEventName()
	{
		return "Radio".toLowerCase() + "_event";
	}
	
	/**
	 * Returns the item at index, or null with a toast that tells a missing playlist from a missing
	 * item.
	 */
	private AudioItem getContextPlaylistAndItem(int index)
	{
		AudioItem item = null;
		if (playlist != null)
		{
			item = playlist.getItem(index);
			if (item == null)
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		return item;
	}
	
	/**
	 * True for a non-null url that differs from lastErrorHtml; decides whether a live stream's
	 * info is fetched.
	 */
	private boolean differsFromLastHtml(String url)
	{
		return url != null && !url.equals(lastErrorHtml);
	}

	/**
	 * True only when the cache service is bound and a non-empty file name maps, through the
	 * service, to a file that exists on disk.
	 */
	private boolean isCacheFileAvailable(String path)
	{
		return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getFilePath(path)).exists();
	}

	/**
	 * Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
	 */
	@Override
	public final void onTrackClick(int position)
	{
		if (position < 0)
			return;
		playTrack(position);
		analyticsEventName();
		getString(R.string.Shoutcastradio_1614009608_5029897841_activity_title);
	}

	/**
	 * Static entry point through which the stream info listener, a separate class, delivers
	 * results to the private showTrackInfo.
	 */
	static void showStreamInfo(Shoutcastradio_1614009608_5029897841 activity, AudioItem item, ShoutcastInfo info)
	{
		activity.showTrackInfo(item, info);
	}

	/**
	 * Ends a fetch. It clears the task and the item first, so cancelling the progress dialog no
	 * longer touches them. The UI work is then posted to the main-thread handler, which removes
	 * the progress dialog, fills the info fields and shows dialog 2.
	 */
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(3);
					String property = System.getProperty("line.separator");
					String description = "";
					// Info other than the ShoutcastInfo.empty() value, compared by reference, adds
					// the song to the title and builds a status block. Example: item "Station"
					// with song "Song" gives the title Station, two line separators, then Song.
					// The block has one line each for online or offline status, current and unique
					// listeners, peak, maximum and bitrate.
					if (info != null && info != ShoutcastInfo.empty())
					{
						trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + property + property + info.getSongTitle() : item.title;
						description = Shoutcastradio_1614009608_5029897841.this.getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + property
								+ Shoutcastradio_1614009608_5029897841.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + property
								+ Shoutcastradio_1614009608_5029897841.this.getString(R.string.metadata_peak_listeners, info.peakListeners) + property
								+ Shoutcastradio_1614009608_5029897841.this.getString(R.string.metadata_max_listeners, info.maxListeners) + property
								+ Shoutcastradio_1614009608_5029897841.this.getString(R.string.metadata_bitrate, info.bitrate);
					}
					else
						trackInfoTitle = item.title;
					// Artist, album and year are cleared, so values left from an earlier file item
					// do not show; the dialog scroll starts at the top.
					trackInfoShoutcast = description;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					differsFromLastHtml(item.uri);
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the saved scroll. Auto play is considered only when both playlist and service exist.
	 * autoPlayTrack is consumed even when playback is not started, and pendingAutoPlay is cleared
	 * after either branch.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614009608_5029897841));
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		
		restoreScroll();

		if (playlist == null || audioService == null)
			return;

		if (autoPlayTrack >= 0)
		{
			// Auto-play starts only if the service is stopped, or is paused on a different
			// playlist. A paused track of this same playlist is left alone.
			boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				playTrack(autoPlayTrack);
			autoPlayTrack = -1;
		}
		else if (pendingAutoPlay)
		{
			boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				playTrack(0);
		}
		else
			return;
		pendingAutoPlay = false;
	}

	/**
	 * Cancels any running info fetch and drops the service reference before the superclass tears
	 * down.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Saves the list scroll, playback state and current track each time the screen leaves the
	 * foreground.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveScroll();
		configRetained = false;
	}

	/**
	 * Dialog 2 is filled from the saved fields each time it is shown, so it survives recreation.
	 * Dialog 3 is where a fetch starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Nothing is filled unless the dialog should show and onCreateDialog has inflated its
			// view.
			if (!showingTrackInfo || trackInfoView == null)
				return;
			TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (text != null)
				text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
	
			// Each optional section hides its heading, divider line and text together when its
			// value is null or empty, and shows all three otherwise. The same pattern repeats for
			// album, year, stream info and description.
			View heading = trackInfoView.findViewById(R.id.artist_heading);
			View line = trackInfoView.findViewById(R.id.artist_line);
			text = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
			{
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null)
				{
					text.setText(trackInfoArtist);
					text.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null)
					text.setVisibility(View.GONE);
			}
			heading = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
			text = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
			{
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null)
				{
					text.setText(trackInfoAlbum);
					text.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null)
					text.setVisibility(View.GONE);
			}
			
			heading = trackInfoView.findViewById(R.id.year_heading);
			line = trackInfoView.findViewById(R.id.year_line);
			text = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0)
			{
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null)
				{
					text.setText(trackInfoYear);
					text.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null)
					text.setVisibility(View.GONE);
			}

			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
			text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
			{
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null)
				{
					text.setText(trackInfoShoutcast);
					text.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null)
					text.setVisibility(View.GONE);
			}

			heading = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
			text = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
			{
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null)
				{
					text.setText(trackInfoDescription);
					text.setVisibility(View.VISIBLE);
					// Scrolling is posted, so it applies after layout with the new text, restoring
					// the offset saved in trackInfoScrollY.
					final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null)
					{
						scrollView.post(new Runnable()
						{
							@Override
							public final void run()
							{
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			}
			else
			{
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null)
					text.setVisibility(View.GONE);
			}
		}
		else if (id == 3)
		{
			// Chooses the fetch by item kind. Each task reports back through a callback object
			// that holds this activity and the item.
			final AudioItem item = gettingTrackInfoItem; 
			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					// A live stream whose URL equals lastErrorHtml is not queried again and gets a
					// dialog with only its title and description.
					if (differsFromLastHtml(item.uri))
					{
						gettingTrackInfoItem = item;
						Shoutcastradio_1614009608_5029897841_StreamInfoListener callback = new Shoutcastradio_1614009608_5029897841_StreamInfoListener(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.uri);
					}
					else
						showTrackInfo(item, ShoutcastInfo.empty());
				}
				else
				{
					gettingTrackInfoItem = item;
					Shoutcastradio_1614009608_5029897841_TrackInfoReceiver callback = new Shoutcastradio_1614009608_5029897841_TrackInfoReceiver(this, item);
					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try
						{
							// Asset items open from the playlist's asset folder, or from the fixed
							// radio_playlist_117 folder when there is no playlist; an empty folder
							// leaves the bare uri. Example: folder F with uri a.mp3 opens F/a.mp3.
							String filePath = item.uri;
							String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614009608_5029897841/radio_playlist_117";
							if (folder != null && !"".equals(folder))
								filePath = folder + "/" + filePath;
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							task.execute(afd);
						}
						catch (IOException e)
						{
							// A missing asset ends the fetch and posts a runnable that shows the
							// info without tags.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null)
								handler.post(new Shoutcastradio_1614009608_5029897841_TrackInfoWithoutTags(this, item));
						}
					}
					else
					{
						// Items that are neither live streams nor assets are read from their URI
						// by RemoteInfoTask.
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.uri);
					}
				}
			}
			else
			{
				// With no item to fetch, a failure toast is posted.
				if (handler != null)
					handler.post(new Shoutcastradio_1614009608_5029897841_TrackInfoFailedToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Share is shown as an action when enabled and removed otherwise. The refresh item is kept
	 * only for an expandable playlist, and a progress request made before the menu existed is
	 * applied now. Returns the superclass's createOptionsMenu result.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled)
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
			menu.removeItem(R.id.share);

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				expandRefreshAction();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	/**
	 * Returns true when handled and otherwise falls back to the superclass. The shuffle items set
	 * the mode yet report false, so the superclass sees them too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean handled;
		switch (menuItem.getItemId())
		{
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// Refresh saves the scroll position and rebuilds the playlist through the playlist
			// manager.
			case R.id.refresh:
			{
				saveScroll();
				expandPlaylist();
				analyticsEventName();
				getString(R.string.Shoutcastradio_1614009608_5029897841_activity_title);
				handled = true;
				break;
			}
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else
					handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				else
					handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else
					handled = false;
				break;
			// Builds the share text from the service's now-playing text when it has a track,
			// skipping the no-track placeholder, and appends the item's URI when shareable.
			// Otherwise it describes the playlist's current item, and an empty result falls back
			// to the app label. Example: now playing "X" with shareable uri U gives the
			// listening_to text for X, a space, then U.
			case R.id.share:
			{
				String message = "";
				if (audioService != null && audioService.hasCurrentTrack())
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
						message = getString(R.string.listening_to, title);
					AudioItem item = audioService.getCurrentItem();
					if (item != null && item.hasShareableUri())
					{
						if (message.length() > 0)
							message += " ";
						message += item.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
					message = describeTrack(playlist.getCurrentItem());
				if (message.length() == 0)
				{
					message = getString(R.string.listening_to, TrackLabels.getLabel(this, appLabelId));
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(send);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Publishes to the manager a new playlist built without loading the resource arrays, keeping
	 * this screen's folder, shuffle mode and owner. It then asks the manager to expand the four
	 * arrays into it and save the result to KEY_playlist.json. The refresh item shows progress
	 * until PLAYLIST_EXPANDED or an expansion error arrives.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614009608_5029897841_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.assetFolder = "Shoutcastradio_1614009608_5029897841/radio_playlist_117";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlayMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1614009608_5029897841_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1614009608_5029897841_track_files);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1614009608_5029897841_track_titles);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1614009608_5029897841_track_descriptions);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1614009608_5029897841_track_types);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", KEY + "_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		expandRefreshAction();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			// Dialog 2 inflates the info layout into trackInfoView, which onPrepareDialog fills
			// and onSaveInstanceState reads; its button and its cancel both clear
			// showingTrackInfo.
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).a().setView(trackInfoView)
					.a(new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialogInterface, int which)
						{
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public final void onCancel(DialogInterface dialogInterface)
						{
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			// Progress dialog for a fetch. Cancelling it cancels the task, clears the item and
			// removes the dialog, so the dialog is built fresh next time.
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialogInterface)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfoItem = null;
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
	protected final boolean shouldShowAds()
	{
		return helper.isEnabled(this, "none");
	}

    @Override
    protected final void setContentLayout()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Background pass that brings cache records in line with the files on disk and with playback.
     * The activity field must be set before execute, since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean>
    {
    	Shoutcastradio_1614009608_5029897841 activity;
    	
    	@Override
    	protected final Boolean doInBackground(Object... params)
    	{
    		boolean changed = false;
    		Playlist playlist = activity.playlist;
    		if (playlist != null && activity.audioCacheService != null)
    		{
    			// Settings are read once per pass. A file counts as kept offline only when caching
    			// is enabled and the file exists.
    			boolean offlineByDefault = CacheSettings.isCacheEnabled();
    			boolean canCache = CacheSettings.isAutoDownloadEnabled();
    			if (activity.audioService != null)
    			{
    				boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
    				// On another playlist the current item is AudioItem.empty(), so no item in
    				// this pass is treated as current.
    				AudioItem currentItem = (samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
    				CacheItem cacheItem;
    				AudioItem item;
    				int count = activity.playlist.size();
    				for (int i = 0; i < count && !isCancelled(); ++i)
    				{
    					item = activity.playlist.getItem(i);
    					if (item != null)
    					{
    						String name = item.uri;
    						boolean sameItem = item.isSameAs(currentItem);
    						if (activity.audioCacheService.isCached(name))
    						{
    							cacheItem = activity.audioCacheService.getItem(name);
    							// A record marked downloaded is unmarked when its file is not kept
    							// offline. A record not marked but in DOWNLOADED state is marked
    							// when its file is kept, and reset to NONE otherwise.
    							if (cacheItem.downloaded)
    							{
    								boolean keepOffline = offlineByDefault && activity.isCacheFileAvailable(cacheItem.fileName);
    								if (!keepOffline)
    								{
    									activity.audioCacheService.setDownloaded(name, false);
    									changed = true;
    								}
    							}
    							else
    							{
    								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
    								{
    									boolean keepOffline = offlineByDefault && activity.isCacheFileAvailable(cacheItem.fileName);
    									if (keepOffline)
    										activity.audioCacheService.setDownloaded(name, true);
    									else
    										activity.audioCacheService.setState(name, CacheItem.CacheState.NONE);
    									changed = true;
    								}
    							}
    							CacheItem.CacheState state = cacheItem.state;
    							// With auto download on, queued items that are downloadable and
    							// not live start downloading. PLAYING or STREAMING records of any
    							// track other than the current one become STOPPED.
    							if (canCache && state == CacheItem.CacheState.QUEUED)
    							{
    								if (item.isDownloadable() && !item.type.isLiveStream())
    									activity.audioCacheService.download(item.uri);
    							}
    							else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
    							{
    								if (!samePlaylist || !sameItem)
    								{
    									activity.audioCacheService.setState(name, CacheItem.CacheState.STOPPED);
    									changed = true;
    								}
    							}
    						}
    						// The current track's record follows the service: STREAMING or PLAYING
    						// while playing, PAUSED while paused. A stopped service leaves the
    						// record as it is.
    						if (samePlaylist && sameItem)
    						{
    							if (activity.audioService.isPlaying())
    							{
    								if (activity.audioService.isStreaming())
    									activity.audioCacheService.setState(name, CacheItem.CacheState.STREAMING);
    								else
    									activity.audioCacheService.setState(name, CacheItem.CacheState.PLAYING);
    								changed = true;
    							}
    							else if (activity.audioService.isPaused())
    							{
    								activity.audioCacheService.setState(name, CacheItem.CacheState.PAUSED);
    								changed = true;
    							}
    						}
    					}
    				}
    			}
    			else
    			{
    				// Without a service, only the downloaded flags are reconciled.
    				AudioItem item;
    				int count = activity.playlist.size();
    				for (int i = 0; i < count && !isCancelled(); ++i)
    				{
    					item = activity.playlist.getItem(i);
    					if (item != null)
    					{
    						String name = item.uri;
    						if (activity.audioCacheService.isCached(name))
    						{
    							CacheItem cacheItem = activity.audioCacheService.getItem(name);
    							if (cacheItem.downloaded)
    							{
    								boolean keepOffline = offlineByDefault && activity.isCacheFileAvailable(cacheItem.fileName);
    								if (!keepOffline)
    								{
    									activity.audioCacheService.setDownloaded(name, false);
    									changed = true;
    								}
    							}
    							else
    							{
    								if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
    								{
    									boolean keepOffline = offlineByDefault && activity.isCacheFileAvailable(cacheItem.fileName);
    									if (keepOffline)
    										activity.audioCacheService.setDownloaded(name, true);
    									else
    										activity.audioCacheService.setState(name, CacheItem.CacheState.NONE);
    									changed = true;
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    		return changed;
    	}
    	
    	/**
    	 * Redraws the list only when the pass changed a record and was not cancelled.
    	 */
    	@Override
    	protected final void onPostExecute(Boolean changed)
    	{
    		if (!isCancelled() && changed && activity.recyclerView != null)
    		{
    			RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
    			if (adapter != null)
    				adapter.notifyDataSetChanged();
    		}
    	}
    	
    	@Override
    	protected final void onCancelled()
    	{
    	}
    }

    /**
     * Receives the audio service's local broadcasts. Every broadcast is dropped unless the service
     * plays this playlist, so playback of another list never changes this screen.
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
				String stateString = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
				intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the name of a PlaybackState constant, as valueOf
				// throws on anything else.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
				switch (state)
				{
					// Preparing shows the new title and the pause button, stops the blinking, and
					// resets time and seek bar to zero.
					case Preparing:
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						if (blinker != null)
						{
							if (timeView != null)
							{
								blinker.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					// Stopped resets time and buttons, and blanks the title unless it already
					// shows the no-track text.
					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinker != null)
						{
							if (timeView != null)
							{
								blinker.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						if (statusText != null && !statusText.equals(Shoutcastradio_1614009608_5029897841.this.getString(R.string.no_track)))
							setTrackTitle("");
						break;
					// Playing restarts the once-per-second poll through refreshPlayback.
					case Playing:
						isSeekable();
						isRadio();
						refreshPlayback();
						updatePlayPauseButtons(true);
						if (blinker != null)
						{
							if (timeView != null)
							{
								blinker.stop();
								timeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (blinker != null)
							blinker.start();
						break;
					default:
						break;
				}
				// Every state change redraws the rows, whose look depends on playback state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek position goes to the seek bar when there is one; the time text is
				// updated either way.
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					isRadio();
					int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				showsNowPlayingText();
				// A missing or empty text shows the no-track string. A real text is blanked while
				// the service is stopped, unless the title already shows the no-track string.
				String text = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");
				if (text != null && text.length() != 0)
				{
					if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(Shoutcastradio_1614009608_5029897841.this.getString(R.string.no_track)))
						text = "";
				}
				else
					text = getString(R.string.no_track);
				setTrackTitle(text);
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				// An error message replaces the title; a missing message leaves it unchanged.
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					setTrackTitle(errorMessage);
			}
		}
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			isAutoPlay();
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
				;
			}
			else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
			{
				;
			}
		}
    }
    
    /**
     * Receives the playlist manager's broadcasts and adopts the playlist the manager publishes.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// startPlaying is true when the service is bound and has no playlist or one that
				// isSameAs the current field. Example: a service playing another list gives false,
				// and the service keeps its own list.
				boolean startPlaying = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// The shuffle mode is read before the field is replaced, so the old playlist's
				// mode carries over; repeat is always reset to getRepeatMode.
				Playlist.ShuffleMode shuffleMode = getPlayMode();
				Playlist sharedPlaylist = Shoutcastradio_1614009608_5029897841_PlaylistManager.getCurrentPlaylist();
				if (sharedPlaylist != null)
				{
					playlist = sharedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					// A freshly loaded playlist is saved straight back through the manager.
					savePlaylist();
					if (startPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isSeekable();
					isRadio();
					refreshPlayback();
					if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
					{
						if (blinker != null)
							blinker.start();
					}
					isAutoPlay();
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no saved playlist, one is built by expansion instead.
				expandPlaylist();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean startPlaying = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getPlayMode();
				Playlist sharedPlaylist = Shoutcastradio_1614009608_5029897841_PlaylistManager.getCurrentPlaylist();
				if (sharedPlaylist != null)
				{
					playlist = sharedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					if (startPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					isAutoPlay();
				}
				// Refresh progress stops after an expansion, whether or not a playlist was
				// published.
				collapseRefreshAction();
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// STATUS must be a PlaylistStatus name; only ERROR_EXPANDING changes the UI,
					// by stopping the refresh progress.
					PlaylistStatus expansion = PlaylistStatus.valueOf(status);
					switch (expansion)
					{
						case ERROR_EXPANDING:
							collapseRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
    }

	// Hands a newly loaded playlist to the audio service, keeping its current track position
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				Playlist.ensureInitialized();
				// Callers have already set the field to newPlaylist, so this compares against the
				// new list. When the service's list differs but isSameAs the new one, the
				// service's current track is located in the new list: by the service's index if it
				// still points at the current item, else by item, else by URI. Example: index 2 no
				// longer matches, the item is found at 5, and 5 becomes current.
				if (!current.isEqualTo(playlist))
				{
					// A service playing a different list keeps it, and the new playlist is not
					// handed over.
					if (!current.isSameAs(newPlaylist))
						return;
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.uri);
						}
						else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new list inherits the service's playback state before it replaces the
				// service's list.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

    /**
     * The shuffle mode comes from the activity's playlist, else from the service, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayMode()
	{
    	Playlist.ShuffleMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (this.audioService != null)
				mode = this.audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Sets the mode on both playlists, which may be different objects, and stores its name under
	 * PLAYLIST_MODE with a synchronous commit. A toast shows only for a non-empty message.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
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
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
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
	 * The service applies the repeat mode itself; the local playlist and the REPEAT_MODE
	 * preference are updated as well.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Scrolls to the index saveScroll stored in this activity's own preferences, or to 0 if none
	 * was stored.
	 */
	private void restoreScroll()
	{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null)
				this.layoutManager.scrollToPosition(listIndex);
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (-1), together with the
	 * playlist's playback state and current index.
	 */
	private void saveScroll()
	{
		if (layoutManager != null)
		{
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
	 * A preferences file with a fixed name, separate from the per-activity file used for the
	 * scroll state.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Shows refresh progress now or, when the menu does not exist yet, records the request for
	 * onCreateOptionsMenu.
	 */
	private void expandRefreshAction()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	private void collapseRefreshAction()
	{
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		startProgressWhenReady = false;
	}

	/**
	 * The playlist is published to the manager before the SAVE intent goes out.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614009608_5029897841_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", KEY + "_playlist.json");
		Shoutcastradio_1614009608_5029897841_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * maxAge goes out as MAX_AGE_MILLISECS; onCreate and onRestart pass 86400000, one day.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614009608_5029897841_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", KEY + "_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

    /**
     * Builds "title (artist, album, year)" from only the parts present, or the bare title, then
     * appends the URI when shareable. With no title it uses the URI alone. Example: title T, album
     * B, year 1999 and no artist gives "T (B, 1999)". The result is wrapped in the listening_to
     * string.
     */
    private String describeTrack(AudioItem item)
    {
    	String message = "";
    	if (item != null)
    	{
	    	String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasProperties = hasArtist || hasAlbum || hasYear;
				if (hasProperties)
				{
					message = title + " (";
					if (hasArtist)
					{
						message += artist;
						if (hasAlbum)
							message += ", " + album;
						if (hasYear)
							message += ", " + year;
					}
					else if (hasAlbum)
					{
						message += album;
						if (hasYear)
							message += ", " + year;
					}
					else if (hasYear)
					{
						message += year;
					}
					message += ")";
				}
				else
					message = title;
				if (item.hasShareableUri())
				{
					if (message.length() > 0)
						message += " ";
					message += item.uri;
				}
			}
			else
			{
				String fileName = item.uri;
				if (fileName != null && fileName.length() > 0)
				{
					message = item.uri;
				}
			}
    	}
		return getString(R.string.listening_to, message);
	}

	/**
	 * Reuses one Toast, so a second quick message replaces the first instead of queueing behind
	 * it.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(Shoutcastradio_1614009608_5029897841.this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private Toast toast = null;

	/**
	 * A value of -1 means the toolbar colour comes from the toolbar theme; if the theme attribute
	 * is missing, the previous toolbarColor stays. The accent is derived from the theme and the
	 * toolbar colour. Play, pause, stop, title and time are then tinted with toolbarColor.
	 */
	private void applyThemeColors(int newToolbarColor)
	{
		if (newToolbarColor == -1)
		{
			int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
	        if (themeId != 0)
	        {
		        newToolbarColor = ThemeUtils.getForegroundColor(ThemeUtils.createThemedContext(this, themeId));
		        toolbarColor = newToolbarColor;
	        }
		}
		else
			toolbarColor = newToolbarColor;
		
		toolbarAccentColor = toolbarColor;
		int themeId = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0)
            toolbarAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, themeId), toolbarColor);

		ImageView imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
			imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null)
			textView.setTextColor(toolbarColor);

		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
			textView.setTextColor(toolbarColor);
		
		imageView = (ImageView)findViewById(R.id.stop);
		if (imageView != null)
			imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * A background of -1 keeps the controls bar's current background.
	 */
	@Override
	protected final void applyToolbarColors(int newBackgroundColor, int newToolbarColor)
	{
        if (newBackgroundColor != -1)
        {
			backgroundColor = newBackgroundColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null)
	            layout.setBackgroundColor(backgroundColor);
        }
		applyThemeColors(newToolbarColor);
	}

	@Override
	public final void loadAds()
	{
		super.loadAds();
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons and the list, and restores
	 * saved state. It then obtains the playlist, either through the manager or by building it
	 * right away from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setActivityTitle(R.string.Shoutcastradio_1614009608_5029897841_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// Id View.NO_ID leaves the inflated controls with the ids from their own layout, which
			// findViewById relies on below.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null)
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
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appLabelId == -1)
			appLabelId = TrackLabels.getDefaultIndex(this);
		boolean trackInfoPending = false;
		// Restores dialog and title state. A saved fetch item marks track info as pending, which
		// also shortens the playlist load age below.
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null)
				trackInfoPending = true;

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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// The launch intent's auto-play index is read only on a fresh start, so recreation does
		// not replay it.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;
		// When the manager is idle, an expandable playlist is loaded from its file, accepting a
		// copy up to one day old, or passing 0 when track info is showing or pending. A
		// non-expandable playlist is built at once from the resource arrays.
		if (!Shoutcastradio_1614009608_5029897841_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009608_5029897841_track_types, R.array.Shoutcastradio_1614009608_5029897841_track_files);
			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else
			{
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614009608_5029897841/radio_playlist_117";
				builder = builder.loadFromResources(this,
					R.array.Shoutcastradio_1614009608_5029897841_track_files,
					R.array.Shoutcastradio_1614009608_5029897841_track_titles,
					R.array.Shoutcastradio_1614009608_5029897841_track_descriptions,
					R.array.Shoutcastradio_1614009608_5029897841_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getPlayMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshList();
			}
		}
		else
		{
			// While the manager is busy, its broadcast will deliver the playlist. Only the menu
			// flags are set here, and refresh progress shows during an expansion.
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614009608_5029897841_track_types, R.array.Shoutcastradio_1614009608_5029897841_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Shoutcastradio_1614009608_5029897841_PlaylistManager.isExpanding(this))
				expandRefreshAction();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
        
		applyThemeColors(-1);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * On return from the background an expandable playlist is refreshed by manager status:
	 * EXPANDED expands again, SAVED reloads with a one-day age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistIsExpandable)
		{
			AdLoader.refresh();
			PlaylistStatus status = Shoutcastradio_1614009608_5029897841_PlaylistManager.getStatus(this);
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
	
	/**
	 * Marks a configuration change; onPause clears the flag again.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		configRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (gettingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		outState.putString("LastBad7Html", lastErrorHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is read from the live view, so recreation can restore
		// it.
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Binds to AudioService unless already bound or binding, registers each of the three local
	 * receivers once, then refreshes playback from whatever service reference is held.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent startIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009608_5029897841.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}

		refreshPlayback();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is saving or expanding, cancels the cache
	 * pass, unbinds, and unregisters the receivers. Broadcasts sent while stopped are missed, and
	 * the bind in onStart brings the UI back in line.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (playlistIsExpandable && !Shoutcastradio_1614009608_5029897841_PlaylistManager.isSavingOrExpanding(this))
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
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Blinking and polling start again when the service connects on the next start.
		blinker.stop();
		if (timeView != null)
		{
			timeView.setVisibility(View.VISIBLE);
			timeView.removeCallbacks(progressUpdater);
		}

		trackTitleView = null;
		seekBar = null;
		collapseRefreshAction();
	}
	
    @Override
    protected void onUserLeaveHint()
    {
    }

	/**
	 * Play hands the playlist to the service and plays the playlist's current index, or 0 without
	 * a playlist. Prev and next go through the service when it plays this list; otherwise they
	 * only move the playlist cursor and redraw the list.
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
					Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					play.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
					startService(play);
					analyticsEventName();
					getString(R.string.Shoutcastradio_1614009608_5029897841_activity_title);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pause);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stop);
				}
			}
			else if (id == R.id.prev)
			{
		    	if (isPlayingThisPlaylist())
		    	{
					Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			    	startService(prev);
		    	}
		    	else if (playlist != null)
				{
		    		playlist.moveToPrevious();
		    		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		    		if (adapter != null)
		    			adapter.notifyDataSetChanged();
				}
		    	else
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
		    	if (isPlayingThisPlaylist())
		    	{
					Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
			    	startService(next);
		    	}
		    	else if (playlist != null)
				{
		    		playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
		    		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		    		if (adapter != null)
		    			adapter.notifyDataSetChanged();
				}
		    	else
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Toggles shuffle based on the mode getPlayMode reports.
				if (getPlayMode() == Playlist.ShuffleMode.SEQUENTIAL)
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
				// playlist it starts from OFF.
				Playlist.RepeatMode currentMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (currentMode)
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
	}
}
