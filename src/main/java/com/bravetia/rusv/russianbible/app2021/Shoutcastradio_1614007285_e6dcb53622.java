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

public class Shoutcastradio_1614007285_e6dcb53622 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	private static boolean firstLaunch = true;

	// ad controller
	private static AdHelper adController = new AdHelper();

	// color theme for tinting just the toolbar
	private int toolbarColor;

	// the audio player service
	private AudioService audioService;
	private String statusText;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	// broadcast receiver for when the audio service does something interesting
	private AudioServiceReceiver audioReceiver;

	// local broadcast manager
	private LocalBroadcastManager broadcastManager;

	// playlist synchronization task
	private PlaylistSyncTask syncTask;

	// track info view and fields
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask infoTask;

	// last html received
	volatile String lastHtml;

	// playlist status flags
	private boolean playlistExpandable;
	private boolean autoPlayPending;

	// true if retainCustomNonConfigurationInstance has been called
	private boolean retainingInstance;

	// recycler view
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	
	// progress bar
	private MenuItem refreshMenuItem;
	private boolean progressAnimating;

	// flag that determines if we need to show the refresh action item and expand the playlist
	private boolean needRefreshAction;

	// flag that determines if we're showing the track info dialog
	boolean showingTrackInfo;

    // playlist data model
    private Playlist playlist;

	// the playlist loader
	private PlaylistLoader boundHelper;

	// displays seek position and seek bar
	private SeekBar seekBar;

	// displays the elapsed time text
	private TextView timeCurrentView;

	// displays the track title
	private TextView trackTitleView;

	// displays audio controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// the playlist index used for the share label
	int listIndex = -1;

	// properties for permission request to access the external storage
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;

	// player type from the podcast preferences
	private PlayerType playerType = PlayerType.STREAM;

    // Toast used for displaying short status messages (use setText to change the message)
    private Toast toastMessage = null;

	// color scheme
	private int accentColor = 0xDFFFFFFF;
	private int controlsColor = 0xDFFFFFFF;

	// audio service
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	private boolean showRingtoneOption = false;
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showTrackShare = true;
	private boolean showShareMenu = true;

    // keeps track of whether the time view is visible, for blinking
    private boolean titleBlinkVisible = false;

    // handler for posting to the main thread
    private final Handler mainHandler = new Handler();

	// display rotation 0, 1, 2, 3
	private int displayRotation = -1;

	// a track to play on startup
	private int autoPlayTrack = -1;

	// audio service connection for start or bind
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder is assumed to be a ServiceBinder. Any other binder type fails this cast
			// with a ClassCastException.
			ServiceBinder<AudioService> serviceBinder = (ServiceBinder<AudioService>) binder;
			audioService = serviceBinder.serviceReference.get();
			serviceBound = true;

            refreshPlaybackUi();
			if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
			{
                if (hideTextHandler != null)
				{
                    hideTextHandler.start();
                }
            }

			// give the service our playlist, or take over the service's one if it's the same playlist
			if (Shoutcastradio_1614007285_e6dcb53622.this.playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				// An empty service playlist is replaced by ours. A different non-empty playlist is
				// left alone so that playback of another list is not interrupted.
				if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
				{
					audioService.setPlaylist(Shoutcastradio_1614007285_e6dcb53622.this.playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else
				{
					if (Shoutcastradio_1614007285_e6dcb53622.this.playlist.isSameAs(servicePlaylist))
					{
						// Adopt the service's instance so that index and state changes made by the
						// service show in our list and adapter.
						Shoutcastradio_1614007285_e6dcb53622.this.playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						// managed playlist may be a different instance than the one we have
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// play the track that should actually be playing from the passed intent
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else
				{
					// if play pending, start playing the new track
					if (autoPlayPending)
					{
						playTrack(0);
						autoPlayPending = false;
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};

    private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			ServiceBinder<AudioCacheService> serviceBinder = (ServiceBinder<AudioCacheService>) binder;
			audioCacheService = serviceBinder.serviceReference.get();
			cacheBound = true;
			// The index must be loaded before the per-activity cache file is read.
			audioCacheService.setCurrentName("audio_cache.dat");
			audioCacheService.mergeAndLoad("Shoutcastradio_1614007285_e6dcb53622_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// The playlist loader reference is dropped together with the cache binding.
			boundHelper = null;
		}
	};

    // handler for blinking the elapsed time text
    private BlinkTimer hideTextHandler = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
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

    // handler for updating the elapsed time field
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int pos = audioService.getCurrentPosition();
                    // A position of -1 means there is none. The bar gets -1 as progress and the
                    // text shows 0:00.
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1)
                    {
                        setTimeText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // Without a seek bar, the time view carries the timer. timeCurrentView is
                        // assumed non-null here because setTimeText looked it up just before.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

	// updates the player controls from the state of the audio service
	private void refreshPlaybackUi()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// set the current track title if it's not currently showing
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				// update the elapsed time field, if there is one
				int position = audioService.getCurrentPosition();
				setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

				// restart the progress timer
				if (audioService.isPlaying() && (timeCurrentView != null))
				{
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				setTimeText("0:00");
			}

			// show the correct control based on whether we're actually playing
			setPlayPauseVisible(audioService.isPlaying());
		}
	}

	// saves the playlist file for later use
	private void savePlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007285_e6dcb53622_playlist.json");

		// pass the playlist to the manager service
		Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.setLoadedPlaylist(this.playlist);
		startService(intent);
	}

    // gets the current label to show in the description text and for share text
    private String describeTrack(AudioItem item)
    {
        // make a 'listening to' label
        String describedAudioItem = "";

		// get the track title
		if (item != null)
		{
			String label = item.title;
			if ((label != null) && (label.length() > 0))
			{
                describedAudioItem = label;

                // add metadata, if any
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if ((hasAlbum || hasArtist || hasYear))
                {
                    describedAudioItem += " (";
                    if (hasAlbum)
                    {
                        describedAudioItem += album;
                        if (hasArtist)
                        {
                            describedAudioItem += ", " + artist;
                        }
                        if (hasYear)
                        {
                            describedAudioItem += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            describedAudioItem += artist;
                            if (hasYear)
                            {
                                describedAudioItem += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                describedAudioItem += year;
                            }
                        }
                    }
                    describedAudioItem += ")";
                }

                // add the stream URL
                if (item.hasShareableUri())
                {
                    if (describedAudioItem.length() > 0)
                    {
                        describedAudioItem += " ";
                    }
                    describedAudioItem += item.uri;
                }
            }
			else
			{
                String streamUrl = item.uri;
                if ((streamUrl != null) && (streamUrl.length() > 0))
                {
                    describedAudioItem = item.uri;
                }
			}
		}

        // return it all
        return getString(R.string.listening_to, describedAudioItem);
	}

	// loads the playlist
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007285_e6dcb53622_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	// the info has been read, show the track info dialog with the parsed metadata
	@SuppressWarnings("deprecation")
	private void showTrackInfo(final AudioItem item, final ShoutcastInfo info)
	{
		infoTask = null;
		trackInfoItem = null;

		// remove the 'getting track info' dialog and make a new info one with the retrieved meta data
		if (mainHandler != null)
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Dialog 3 is the "getting track info" progress dialog. It must be removed
					// before dialog 2 shows the result.
					removeDialog(3);

					// real title
					if ((info == null) || (info == ShoutcastInfo.empty()))
					{
						// title is in playlist
						trackInfoTitle = item.title;

						// shoutcast info is empty
						trackInfoShoutcast = "";
					}
					else
					{
						String streamTitle = info.getSongTitle();
						String nl = System.getProperty("line.separator");
						// The stream title goes under the playlist title after one blank line, but
						// only when it is non-empty.
						trackInfoTitle = streamTitle.length() > 0 ? item.title + nl + nl + info.getSongTitle() : item.title;

						// statistics
						String shoutcast = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl;
						shoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + nl;
						shoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners) + nl;
						shoutcast += getString(R.string.metadata_max_listeners, info.maxListeners) + nl;
						shoutcast += getString(R.string.metadata_bitrate, info.bitrate);
						trackInfoShoutcast = shoutcast;
					}

					// nothing from shoutcast
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";

					// description is in playlist
					trackInfoDescription = item.description;

					// no scroll position
					trackInfoScrollY = 0;

					// display it
					showingTrackInfo = true;
					showDialog(2);

					// The return value is ignored, and lastHtml is not updated here.
					isNewHtml(item.uri);
				}
			});
		}
	}

	// shows the track info dialog for the given item; used by the track info listeners
	static void showStreamInfo(Shoutcastradio_1614007285_e6dcb53622 activity, AudioItem item, ShoutcastInfo info)
	{
		activity.showTrackInfo(item, info);
	}

	// sets the shuffle mode on the playlists and saves it as a preference
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		// if we have a current playlist, set the shuffle mode there
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
		}

		// if the service is running, also set it there
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = shuffleMode;
		}

		// save the new modes as preferences
		SharedPreferences preferences = getPlayerPreferences();
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		// show a toast
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	// sets the repeat mode for the service and the playlist
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		// set it in the service
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		// if we have a current playlist, also set this mode there
		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		// save the repeat mode preference
		SharedPreferences preferences = getPlayerPreferences();
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// show a toast
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	// shows a confirmation dialog with the given listeners
	private void showConfirmDialog(String message, DialogInterface.OnClickListener ok, DialogInterface.OnCancelListener cancel)
	{
		new AlertDialog.Builder(this).setMessage(message).a(ok).b(ok).setOnCancelListener(cancel).create().show();
	}

	// sets the play/pause view visibility
	private void setPlayPauseVisible(boolean show)
	{
		// Pause is shown only when playing this activity's playlist. Otherwise play stays visible
		// even while another list plays.
		show = show && isPlayingThisPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (show)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (show)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// heuristic determines if an html page is not the one that we last got a track info for
	private boolean isNewHtml(String html)
	{
		return (html != null) && !html.equals(lastHtml);
	}

	// requests permission to use the external storage, or sets the sound if we already have it
	private void requestStoragePermission(int type, int index)
	{
		pendingRequestType = type;
		pendingTrackIndex = index;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// request permission
										ActivityCompat.requestPermissions(Shoutcastradio_1614007285_e6dcb53622.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// clear the pending request
										pendingRequestType = -1;
										pendingTrackIndex = -1;
										break;

									default:
										// clear the pending request
										pendingRequestType = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},

						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								// clear the pending request
								pendingRequestType = -1;
								pendingTrackIndex = -1;
							}
						});
			}
			else
			{
				// just ask for permission
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		}
		else
		{
			// we have permission; set the sound
			switch (type)
			{
				case 1:
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			// Once the sound is set, the pending request is cleared so a later permission callback
			// does not repeat it.
			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	// attempts to set the respective sound from the context menu
	private void setTrackAsSound(int index, int type)
	{
		// the sound file is written to the external storage
		if (isExternalStorageMounted())
		{
			// make sure we have a playlist
			if (playlist != null)
			{
				// verify that the selected item exists in the current playlist
				AudioItem item;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				else
				{
					item = null;
				}

				// make sure we have one
				if (item != null)
				{
					// can't set a live stream as ringtone
					if (item.type.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}

					// can't set a ringtone if the device is not a phone
					if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					// call the service to update the ringtone
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.AUDIO_FOLDER", playlist.assetFolder);
					intent.putExtra("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
				else
				{
					// no selected item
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
			// warn the user that we can't set the sound
			String message = getString(R.string.unable_to_set_no_external_storage, soundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	// shows the specified toast
	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			if (toastMessage == null)
			{
				toastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toastMessage != null)
			{
				toastMessage.setText(message);
				toastMessage.show();
			}
		}
	}

	// asks the user to grant permission to write to the device settings
	private void requestWriteSettingsPermission(int type, int index)
	{
		// request 'modify settings' permission
		pendingRequestType = type;
		pendingTrackIndex = index;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// open "Modify System Settings" setting page
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.bravetia.rusv.russianbible.app2021"));
								startActivityForResult(intent, 50);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// clear the pending request
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;

							default:
								// clear the pending request
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},

				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// clear the pending request
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	// sets the time text to the specified string
	private void setTimeText(String time)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}

	// applies the specified color scheme
	@SuppressWarnings("deprecation")
	private void applyThemeColor(int accentColor)
	{
		// -1 means derive the color from the toolbar theme attribute
		if (accentColor == -1)
		{
			int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
			if (attr != 0)
			{
				// color is just a contrasting color on base color
				Context base = ThemeUtils.createThemedContext(this, attr);
				accentColor = ThemeUtils.getForegroundColor(base);
				this.accentColor = accentColor;
			}
		}
		else
		{
			// custom color, set it
			this.accentColor = accentColor;
		}

		// base color for buttons is blended with the stripe if theme attr is available
		controlsColor = this.accentColor;
		// controlsColor blends the theme base color with the accent color. Nothing here applies it
		// to a view.
		int attr = ThemeUtils.getAttributeResourceId(this, R.attr.toolbar_theme);
		if (attr != 0)
		{
			Context base = ThemeUtils.createThemedContext(this, attr);
			controlsColor = ThemeUtils.getSecondaryColor(base, this.accentColor);
		}

		// play button
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		// pause button
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		// track title
		TextView itemTitle = (TextView) findViewById(R.id.track_title);
		if (itemTitle != null)
		{
			itemTitle.setTextColor(this.accentColor);
		}

		// track position
		TextView itemPosition = (TextView) findViewById(R.id.time_current);
		if (itemPosition != null)
		{
			itemPosition.setTextColor(this.accentColor);
		}

		// stop button
		ImageView stopButton = (ImageView) findViewById(R.id.stop);
		if (stopButton != null)
		{
			stopButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	// plays the specified track, if available
    private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null)
		{
			if (audioService != null)
			{
				// update the playlist of the service
                audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				// action, data, context, class
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				// pass the index only
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", index);

				// create and/or bind the service
				startService(serviceIntent);
				// Clearing the view reference lets refreshPlaybackUi write the new track title.
				trackTitleView = null;
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlaybackUi();
				}
			}
		}
	}

	// shows the track title text
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	// returns the name of the sound type
	private String soundTypeName(int type)
	{
		int id;
		switch (type)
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(id);
	}

	// event name for this activity
	private static String eventName()
	{
		return ("Radio".toLowerCase() + "_event");
	}

	// asks the playlist manager to expand the playlist from the track resources
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.class);

		// create the playlist the manager expands
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.assetFolder = "Shoutcastradio_1614007285_e6dcb53622/radio_playlist_77";
		playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = currentPlaybackMode();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.ownerClassName = this.getClass().getName();
		Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.setLoadedPlaylist(playlistBuilder.build());

		// add the intent extras
		int audioFilesRes = R.array.Shoutcastradio_1614007285_e6dcb53622_track_files;
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", audioFilesRes);
		int trackTitlesRes = R.array.Shoutcastradio_1614007285_e6dcb53622_track_titles;
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", trackTitlesRes);
		int trackDescriptionsRes = R.array.Shoutcastradio_1614007285_e6dcb53622_track_descriptions;
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackDescriptionsRes);
		int trackTypesRes = R.array.Shoutcastradio_1614007285_e6dcb53622_track_types;
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesRes);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", "Shoutcastradio_1614007285_e6dcb53622_playlist.json");
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		// pass them to the manager service
		startService(intent);
		startRefreshAnimation();
	}

	// sets up the adapter with the current playlist
	private void setupAdapter()
	{
		// no view
		if (recyclerView == null)
		{
			return;
		}

		// make and set the new adapter
		if (recyclerView.getAdapter() == null)
		{
			RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1614007285_e6dcb53622);

			recyclerView.setAdapter(adapter);
		}
		else
		{
			// just set the new playlist
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		// restore list position
		restoreScrollPosition();

		if (playlist != null && audioService != null)
		{
			// play the track that should actually be playing from the passed intent
			if (autoPlayTrack >= 0)
			{
				// is it the same playlist as the current one?
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

				// if we are not playing, or if we are on pause but haven't yet set the service's playlist, autoplay now
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else
			{
				// nothing to autoplay
				if (!autoPlayPending)
				{
					return;
				}

				// is it the same playlist as the current one?
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

				// if we are not playing, or if we are on pause but haven't yet set the service's playlist, autoplay now
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
				{
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	private SharedPreferences getPlayerPreferences()
	{
		// audio player preferences
		return getSharedPreferences("com.bravetia.rusv.russianbible.app2021.AudioActivity", Context.MODE_PRIVATE);
	}

	private Playlist.ShuffleMode currentPlaybackMode()
	{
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

	// sets the scroll position from the top row saved in the preferences
	private void restoreScrollPosition()
	{
		// scroll the list to the saved index
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(index);
			}
		}
	}

	// saves the scroll position as the first fully visible row to the preferences
	private void saveScrollPosition()
	{
		// save the scroll position of the list, if we have a layout manager
		if (layoutManager != null)
		{
			// use the first fully-visible row at the top
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, for example in an empty list, so 0 is stored
			// instead.
			if (index == -1)
			{
				index = 0;
			}

			// get preferences
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", index);

					// also save player state and the selected index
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

	// if the service has this playlist, keeps the current track and playback state in the new playlist and hands it to the service
	private void syncPlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Must run before matchesContent.
				Playlist.ensureInitialized();
				if (!servicePlaylist.isEqualTo((Object) playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}

					// find the service's current track in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if the item at that index is still the
					// one being played. Otherwise the current item is searched for.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	// returns true if the player is running and we are playing this playlist
	private boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	// returns true if we may modify system settings (always true below API level 23)
    private boolean canWriteSettings()
	{
		// Below API 23 (M), the WRITE_SETTINGS check does not exist, so the answer is always true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (Settings.System.canWrite(this)) : true;
	}

	// returns true if we can use a ringtone on this device
	private boolean isPhoneCapable()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager, the device is treated as GSM, that is, as phone capable.
		int phoneType = tm != null ? tm.getPhoneType() : TelephonyManager.PHONE_TYPE_GSM;
		return (phoneType != TelephonyManager.PHONE_TYPE_NONE);
	}

	// returns true if the external storage is mounted, false if not
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// starts the progress wheel, or remembers to start it when the menu item is ready
	private void startRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressAnimating = false;
		}
		else
		{
			progressAnimating = true;
		}
	}

	// stops the progress wheel
	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressAnimating = false;
	}

	// respond to user tapping an item in the playlist
	@Override
	public void onTrackClick(int index)
	{
		// clear selection change
		if (index < 0)
		{
			return;
		}

		// set the new item and run it
		playTrack(index);

		// event name
		eventName();

		// get activity name from string resources
		getString(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);
	}

    // sets the colors of the controls
    @SuppressWarnings("deprecation")
	@Override
	protected void applyToolbarColors(int colorStripe, int buttonColor)
    {
        if (colorStripe != -1)
		{
			toolbarColor = colorStripe;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null)
			{
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		// colorize the buttons
		applyThemeColor(buttonColor);
    }

	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		if (playlist == null)return;
		if (!playlist.isValidIndex(position)) return;

		AudioItem item = playlist.getItem(position);
		if (item != null)
		{
			menu.setHeaderTitle(item.title);
			// Context menu group ids carry the action: 1 ringtone, 2 notification, 3 alarm, 4
			// share, 6 track info. The item id carries the track position, as read back in
			// onContextItemSelected.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// menu options according to corresponding properties
		if (showRingtoneOption && isPhoneCapable())
		{
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (showNotificationOption)
		{
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (showAlarmOption)
		{
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (showTrackShare)
		{
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeName()
	{
		return "Radio";
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);
	}

	@Override
	protected boolean shouldShowAds()
	{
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 50 is the request code used for the write settings screen. On success, the deferred
		// storage step continues with the stored type and index.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				// if we have deferred actions waiting, do them now
				if ((pendingRequestType != -1) && (pendingTrackIndex != -1))
				{
					requestStoragePermission(pendingRequestType, pendingTrackIndex);
				}
			}
			else
			{
				// clear the pending request
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    // handle back button presses
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

	// handle control taps
	@Override
	public void onClick(View view)
	{
		// make sure we have a target
		if (view == null)
		{
			return;
		}

		// check the view
		int viewId = view.getId();

		// play button plays the current track
		if (viewId == R.id.play)
		{
			if (audioService != null)
			{
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Falls back to track 0 when there is no playlist.
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				startService(serviceIntent);

				// event name
				eventName();

				// get activity name from string resources
				getString(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);
			}
		}

		// pause button pauses playback
		else if (viewId == R.id.pause)
		{
			if (audioService != null)
			{
				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		}

		// stop button stops playback
		else if (viewId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		}

		// previous button goes to the previous track
		else if (viewId == R.id.prev)
		{
			if (isPlayingThisPlaylist())
			{
				Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			else
			{
				// Without a service on this list, prev and next only move the playlist's own index
				// and redraw the rows.
				if (playlist != null)
				{
					playlist.moveToPrevious();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}

		// next button goes to the next track
		else if (viewId == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			else
			{
				// make sure we have a playlist
				if (playlist != null)
				{
					playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (viewId == R.id.indicator_shuffle)
		{
			// toggle shuffle and show a toast
			if (currentPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat)
		{
			// cycle thru repeat options: off -> one -> all -> off
			Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (mode)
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

	// handles context menu selections
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// get the item id, which is the track index
		int id = item.getItemId();
		// An id of -1 means the item carries no track position, so the base class handles it.
		if (id == -1)
		{
			return super.onContextItemSelected(item);
		}
		int index = id;

		// what was selected?
		int groupId = item.getGroupId();
		Intent intent = null;
		switch (groupId)
		{
			case 6: // track properties
                if (playlist != null)
				{
                    AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
                        // remember the item and show the progress dialog, which reads the info
						trackInfoItem = audioItem;
						// Dialog 3's onPrepareDialog reads trackInfoItem, so the item must be set
						// before showing the dialog.
						showDialog(3);
                    }
				}
				break;

			case 1: // ringtone
				if (showRingtoneOption)
				{
					// have write system settings permission?
					if (canWriteSettings())
					{
						// Write settings is checked first. If it is missing, the settings screen
						// is opened and the storage step follows in onActivityResult.
						requestStoragePermission(1, id);
					}
					else
					{
						requestWriteSettingsPermission(1, id);
					}
				}
				break;

			case 2: // notification sound
				if (showNotificationOption)
				{
					// have write system settings permission?
					if (canWriteSettings())
					{
						requestStoragePermission(2, id);
					}
					else
					{
						requestWriteSettingsPermission(2, id);
					}
				}
				break;

			case 3: // alarm sound
				if (showAlarmOption)
				{
					// have write system settings permission?
					if (canWriteSettings())
					{
						requestStoragePermission(3, id);
					}
					else
					{
						requestWriteSettingsPermission(3, id);
					}
				}
				break;

			case 4: // share
				if (showTrackShare)
				{
					String trackLabel = "";
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// get the listening to label
							trackLabel = describeTrack(audioItem);
							// describeTrack always includes the listening_to prefix, so this
							// default label is only a guard.
							if (trackLabel.length() == 0)
							{
								trackLabel = getString(R.string.listening_to, TrackLabels.getLabel(this, listIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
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
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;

			case 11: // download track and play it
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							// intent for the Play action upon cache completion
							int notificationId = IdGenerator.next();
							Playlist currentPlaylist = playlist;
							String title = audioItem.title;
							Intent playIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.PLAY", null, this, AudioService.class);

							// make the intent with playlist id and the index of this item
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TRACK_INDEX", id);
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null)
							{
								playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_ID", currentPlaylist.id);
							}
							// The extras let the service reload this playlist by id when the
							// download completes and start the track.
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.getPackagePrefix());

							//  pass the optional content title
							if ((title != null) && !title.isEmpty())
							{
								playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TITLE", title);
							}

							// add the playlist load intent
							Intent playlistLoadIntent = Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1614007285_e6dcb53622_playlist.json");
							PendingIntent playlistPendingIntent = PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0);
							playIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYLIST_LOAD_INTENT", playlistPendingIntent);

							// make the pending intent with the play operation
							PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, playIntent, 0);
							if (pendingIntent != null)
							{
								// use the cache service if available
								if (audioCacheService != null)
								{
									audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
								}
								else
								{
									// start the audio cache service up to queue the download
									intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", true);
									intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(intent);
								}

								// event name
								eventName();
								getString(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);
							}
							else
							{
								// show a toast
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;

			case 19: // delete cached item
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// use the cache service if available
						if (audioCacheService != null)
						{
							audioCacheService.delete(audioItem.uri);
						}
						else
						{
							// start the audio cache service up to delete the track
							intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;

			case 12: // download without autoplay
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
						{
							// use the cache service if available
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.uri);
							}
							else
							{
								// start the audio cache service up to queue the download
								intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false); // don't autoplay when done
								startService(intent);
							}
						}
					}
				}
				break;

			case 13: // cancel download
				if (playlist != null)
				{
					if (audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				break;

			case 14: // play
			case 15: // resume play
				playTrack(index);

				// event name
				eventName();
				getString(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);
				break;

			case 16: // pause
				// Pause and stop are sent only for tracks of the list the service is playing.
				if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 17: // stop
				if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case 18: // clear error state
				if ((audioService != null) && (playlist != null))
				{
					boolean changed = false;
					// Resets cache mode to 0 for the track's path. The service queue is reset only
					// when the service holds this list.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stopPlayback();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					}
					if (changed)
					{
						// refresh the cached state of the list
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	// Called when the activity is first created
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // activity title
		setActivityTitle(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);

		// inflate the player controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own ids, so the buttons below can be found by
			// their ids.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		// the play button
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		// the pause button
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		// the stop button
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// init the recycler view
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// setHasFixedSize assumes that row changes never resize the RecyclerView itself.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// default track index
		if (listIndex == -1)
		{
			listIndex = TrackLabels.getDefaultIndex(this);
		}

		// if we have a bundle, restore the track info fields; remember whether track info was showing or being read
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			// The dialog is re-shown with the restored fields. A non-null trackInfoItem also
			// counts as restoring, because the info was still being read when the state was saved.
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			// The key must match the one written in onSaveInstanceState.
			lastHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		// if we were started to auto-play, get the index of the track to auto-play
		Intent intent = getIntent();
		if (intent != null && savedInstanceState == null)
		{
			// An index of -1 means no auto-play. The index is consumed once, by whichever of
			// setupAdapter or the service connection runs first with both a playlist and a
			// service.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Cleared here and set only by other code paths. The bound service connection and
		// setupAdapter consume it and reset it.
		autoPlayPending = false;

		if (!Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Only checked when the manager is idle, so a running load or expand is never started
			// a second time.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007285_e6dcb53622_track_types, R.array.Shoutcastradio_1614007285_e6dcb53622_track_files);

			if (playlistExpandable)
			{
				// load the saved playlist; any age will do while restoring track info
				needRefreshAction = true;
				// A max age of 86400000 ms (24 × 60 × 60 × 1000, one day) is passed on a normal
				// start. While track info is shown or being read, 0 is passed instead, which the
				// comment above describes as accepting a saved playlist of any age.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// make a new playlist
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.assetFolder = "Shoutcastradio_1614007285_e6dcb53622/radio_playlist_77";
				Playlist.PlaylistBuilder tracksBuilder = builder.loadFromResources(this, R.array.Shoutcastradio_1614007285_e6dcb53622_track_files, R.array.Shoutcastradio_1614007285_e6dcb53622_track_titles, R.array.Shoutcastradio_1614007285_e6dcb53622_track_descriptions, R.array.Shoutcastradio_1614007285_e6dcb53622_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = currentPlaybackMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.ownerClassName = this.getClass().getName();
				playlist = tracksBuilder.build();

				// set up the screen
				setupAdapter();
			}
		}
		else
		{
			// With a saved bundle, playlistExpandable and needRefreshAction were already restored
			// from it and must not be overwritten here.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1614007285_e6dcb53622_track_types, R.array.Shoutcastradio_1614007285_e6dcb53622_track_files);
				needRefreshAction = playlistExpandable;
			}

			// if refreshing, spin the wheel
			if (Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}

		// set stream volume so the volume buttons control the music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// ad layout
		AdLoader.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// save the display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}

		// apply the theme colors
		applyThemeColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// dialog
		Dialog dialog;

		// switch thru dialog types
		switch (id)
		{
			// track info dialog
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).a().setView(trackInfoView).a(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface didCancel)
					{
						showingTrackInfo = false;
					}
				}).create();
				break;

			// progress while reading the track info
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling also clears trackInfoItem, so a later save does not restart
						// the read.
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							trackInfoItem = null;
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
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// inflate the menu and hold on to references to the items we change
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareMenu)
		{
			// share
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null)
			{
				shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				// force use of the primary icon
				if (shareActionItem != null)
				{
					shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// keep the refresh item only if the playlist can be refreshed
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressAnimating)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.createOptionsMenu(inflater, menu);
	}

	@Override
	public void onDestroy()
	{
		// kill the info task if it's running
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		// never persist a running track info task
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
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
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			// Go to the currently playing track
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			// start the progress wheel and expand the playlist again
            case R.id.refresh:
				// The scroll position is saved first so that setupAdapter can restore it after the
				// expanded list arrives.
				saveScrollPosition();
				expandPlaylist();

				// event name
				eventName();
				getString(R.string.Shoutcastradio_1614007285_e6dcb53622_activity_title);
                handled = true;
                break;

			// Stops playback
			case R.id.stop:
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
                handled = true;
				break;

			// Generate and send the message intent
			case R.id.share:
				String intentMessage = "";

				// if the service is running, try to get the now playing text
				if ((audioService != null) && audioService.hasCurrentTrack())
				{
					// get the now playing text
					String currentTrack = audioService.getNowPlayingText();
					// The "no track" placeholder is never shared as a title.
					if ((currentTrack != null) && (currentTrack.length() > 0) && !currentTrack.equals(getString(R.string.no_track)))
					{
						intentMessage = getString(R.string.listening_to, currentTrack);
					}

					// also append the current stream URL, if available
					AudioItem currentItem = audioService.getCurrentItem();
					if ((currentItem != null) && currentItem.hasShareableUri())
					{
						// if there was previous content, append a space before it
						if (intentMessage.length() > 0)
						{
							intentMessage += " ";
						}
						intentMessage += currentItem.uri;
					}
				}

				// otherwise describe the current track of the playlist
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					intentMessage = describeTrack(playlist.getCurrentItem());
				}

				// if we got no content to share, use the default label
				if (intentMessage.length() == 0)
				{
					String trackLabel = getString(R.string.listening_to, TrackLabels.getLabel(this, listIndex));
					intentMessage = trackLabel;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, intentMessage);

				// start the activity
				this.startActivity(intent);
                handled = true;
                break;

			default:
				handled = false;
				break;
		}
		if (handled)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// save the list position when we go to background
	@Override
	public void onPause()
	{
		super.onPause();

		// save the list position
		saveScrollPosition();

		// clear the retain instance flag
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		// Dialog 2 shows the track info. Each section is hidden when its text is null or empty.
		if (dialogId == 2)
		{
			if (showingTrackInfo && (trackInfoView != null))
			{
				// title
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				// artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistRule = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View. VISIBLE);
					}
					if (artistRule != null)
					{
						artistRule.setVisibility(View. VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistRule != null)
					{
						artistRule.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				// album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumRule = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View. VISIBLE);
					}
					if (albumRule != null)
					{
						albumRule.setVisibility(View. VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumRule != null)
					{
						albumRule.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				// year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearRule = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View. VISIBLE);
					}
					if (yearRule != null)
					{
						yearRule.setVisibility(View. VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearRule != null)
					{
						yearRule.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				// track status from shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View. VISIBLE);
					}
					if (shoutcastRule != null)
					{
						shoutcastRule.setVisibility(View. VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastRule != null)
					{
						shoutcastRule.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				// description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionRule = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View. VISIBLE);
					}
					if (descriptionRule != null)
					{
						descriptionRule.setVisibility(View. VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// scroll to the saved position
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll runs after layout. Scrolling before the content
							// is measured would have no effect.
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
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionRule != null)
					{
						descriptionRule.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}

		// track info task
		else if (dialogId == 3)
		{
			// start a task that reads the info of the stashed audio item
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				// live stream with shoutcast info?
				if (item.type.isLiveStream())
				{
					// A live stream is read again only when its URL differs from lastHtml.
					// Otherwise the dialog shows without shoutcast data.
					if (isNewHtml(item.uri))
					{
						this.trackInfoItem = item;
						Shoutcastradio_1614007285_e6dcb53622_StreamInfoListener listener = new Shoutcastradio_1614007285_e6dcb53622_StreamInfoListener(this, item);
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						infoTask = streamTask;
						streamTask.execute(item.uri);
						return;
					}

					// show the dialog without shoutcast info
					showTrackInfo(item, ShoutcastInfo.empty());
					return;
				}

				this.trackInfoItem = item;
				Shoutcastradio_1614007285_e6dcb53622_TrackInfoReceiver listener = new Shoutcastradio_1614007285_e6dcb53622_TrackInfoReceiver(this, item);

				// local asset: read its meta data from the asset file
				if (item.isAsset())
				{
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					infoTask = assetTask;
					try
					{
						// take the audio folder into account
						String filename = item.uri;
						String folder = playlist != null ? playlist.assetFolder : "Shoutcastradio_1614007285_e6dcb53622/radio_playlist_77";
						// Asset paths are relative to the playlist's audioFolder when one is set.
						// For example, folder "a" and file "b.mp3" give "a/b.mp3".
						String path = (folder != null && !"".equals(folder)) ? folder + "/" + filename : filename;
						assetTask.execute(getAssets().openFd(path));
						return;
					}
					catch (IOException ex)
					{
						// If the asset cannot be opened, the pending state is cleared so the
						// progress dialog is not restarted after rotation.
						ex.printStackTrace();

						// can't open locally
						infoTask = null;
						trackInfoItem = null;
						if (mainHandler != null)
						{
							mainHandler.post(new Shoutcastradio_1614007285_e6dcb53622_TrackInfoWithoutTags(this, item));
						}
						return;
					}
				}

				// assume it is a remote URL
				RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
				infoTask = remoteTask;
				remoteTask.execute(item.uri);
				return;
			}

			// nothing to read
			if (mainHandler != null)
			{
				mainHandler.post(new Shoutcastradio_1614007285_e6dcb53622_TrackInfoFailedToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				// if request is cancelled, the result arrays are empty
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// clear pending values
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // On return, the last manager status decides the next step: re-expand after an expand, or
        // reload a saved list up to one day old (86400000 ms).
        if (playlistExpandable)
        {
			// refresh the ad
			AdLoader.refresh();

			// find out what the playlist manager did last
			PlaylistStatus status = Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				// expand the new playlist
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// load the saved playlist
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// don't lose the info task
		if (trackInfoItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// save the last html
		savedInstanceState.putString("LastBad7Html", lastHtml);

		// save the track info data
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view, because trackInfoScrollY is only updated
		// here.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		// remember the refresh action state across configuration changes
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressAnimating);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// status text
		savedInstanceState.putString("StatusText", statusText);
	}

	// bind the service and register the receivers
	@Override
	public void onStart()
	{
		super.onStart();

		// restore player type
		playerType = PodcastPreferences.getPlayerType(this);

		// bind the audio player service
		if (!serviceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;
				// The START action only binds. BIND_AUTO_CREATE creates the service if needed
				// without starting playback.
				Intent serviceIntent = new Intent("com.bravetia.rusv.russianbible.app2021.audio.action.START", null, this, AudioService.class);
				serviceIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 3);
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

        // filter and receiver for player state updates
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
            {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

		// register to listen for various results from the set ringtone service
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		// register to listen for various results from the playlist manager
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// draw the controls from the current state
		refreshPlaybackUi();
	}

	// save the playlist, unbind the service and unregister the receivers
	@Override
	public void onStop()
	{
		super.onStop();

		// save the playlist unless the manager is already busy with it
		if (playlistExpandable && !Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		// done with a running synchronizer
		if (syncTask != null)
		{
			syncTask.cancel(true);
			syncTask = null;
		}

		// unbind service
		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// unregister the receivers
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

		// stop blinking the time; it restarts when the service connects again while paused
		if (hideTextHandler != null)
		{
			hideTextHandler.stop();
			if (timeCurrentView != null)
			{
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.removeCallbacks(progressUpdater);
		}

		// views are looked up again when needed
		trackTitleView = null;
		seekBar = null;

		// stop the progress wheel
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

    // receives ringtone broadcasts; neither result is acted upon
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.bravetia.rusv.russianbible.app2021.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// PLAYLIST LOADED - update the adapter, then hand the playlist to the service if it has this one
			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// remember if the service has this playlist
				boolean playingThisPlaylist = true;
				// Counts as this playlist also when the service holds no playlist at all. It is
				// false only without a service or with a different list.
				if ((audioService == null) || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().isSameAs(playlist)))
				{
					playingThisPlaylist = false;
				}

				// modes for the new list
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentPlaybackMode();

				// pick up a new list if it's available
				Playlist newPlaylist = Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.getLoadedPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// if we have an active service, sync its playlist
					syncPlaylist(playlist);

					// create and set the new adapter
					setupAdapter();

					// save the loaded playlist file
					savePlaylist();

					if (playingThisPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// reset the player UI
					refreshPlaybackUi();
				
					// if the service is paused on this playlist, blink the time
					if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
					{
						if (hideTextHandler != null)
						{
							hideTextHandler.start();
						}
					}
				}
			}

			// PLAYLIST NOT LOADED - expand the default one
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}

			// PLAYLIST EXPANDED - show the new list
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// remember if the service has this playlist
				boolean playingThisPlaylist = true;
				if ((audioService == null) || ((audioService.getPlaylist() != null) && !audioService.getPlaylist().isSameAs(playlist)))
				{
					playingThisPlaylist = false;
				}

				// modes for the new list
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentPlaybackMode();

				// pick up a new list if it's available
				Playlist newPlaylist = Shoutcastradio_1614007285_e6dcb53622_PlaylistManager.getLoadedPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// if we have an active service, sync its playlist
					syncPlaylist(playlist);

					// create and set the new adapter
					setupAdapter();

					// tell the service about the new playlist
					if (playingThisPlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// remove the progress wheel
				stopRefreshAnimation();
			}

			// PLAYLIST SAVED - nothing to do
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}

			// ERROR
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007285_e6dcb53622.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					// valueOf throws for an unknown status name. Only ERROR_EXPANDING stops the
					// refresh wheel.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// nothing to do
		}
	}

    // interprets broadcasts from the player service
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // get action
            String action = intent.getAction();

			// ignore if we're not playing this particular playlist
			if (!isPlayingThisPlaylist())
			{
				return;
			}
		
            // the player state was changed
            if ("com.bravetia.rusv.russianbible.app2021.broadcast.STATE_CHANGED".equals(action))
            {
				// update the views
                String stateName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.STATE");
                intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or unknown.
				switch (AudioService.PlaybackState.valueOf(stateName))
				{
					// prepare the seek bar when starting to load
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}

						setPlayPauseVisible(true);
						if (hideTextHandler != null && timeCurrentView != null)
						{
							hideTextHandler.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;

					// reset the views when stopping
					case Stopped:
						if (seekBar == null)
						{
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						setPlayPauseVisible(false);
						if (hideTextHandler != null && timeCurrentView != null)
						{
							hideTextHandler.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}

						// clear the title unless it's the 'no track' message
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;

					// paused
					case Paused:
						setPlayPauseVisible(false);
						if (hideTextHandler != null)
						{
							hideTextHandler.start();
						}
						break;

					// playing
					case Playing:
						refreshPlaybackUi();
						setPlayPauseVisible(true);
						if (hideTextHandler != null && timeCurrentView != null)
						{
							hideTextHandler.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
				}

				// refresh the list
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
            }

            // update the current position whenever it changes
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.POSITION_CHANGED".equals(action))
			{
				// update the seek bar and elapsed time
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			
			// show current now playing track label
            else if ("com.bravetia.rusv.russianbible.app2021.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaywingTitle = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.NOW_PLAYING_TEXT");

				// if the now playing text is empty, show the "no track" label instead
				if ((nowPlaywingTitle == null) || (nowPlaywingTitle.length() == 0))
				{
					nowPlaywingTitle = getString(R.string.no_track);
				}
				else
				{
					// clear the title when the player is stopped
					if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped))
					{
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							nowPlaywingTitle = "";
						}
					}
				}
				setTrackTitle(nowPlaywingTitle);
			}

			// track changed
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.TRACK_CHANGED".equals(action))
			{
			}

			// error - show the message as the title
			else if ("com.bravetia.rusv.russianbible.app2021.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setTrackTitle(errorMessage);
				}
			}
        }
    }

	// sync the playlist with the cache
	final class PlaylistSyncTask extends AsyncTask
	{
		Shoutcastradio_1614007285_e6dcb53622 activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			// make sure we have the services
			boolean changed = false;
			if ((activity.playlist != null) && (activity.audioCacheService != null))
			{
				// caching enabled and auto-fetch enabled
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean autoFetch = CacheSettings.isAutoDownloadEnabled();

				// normal mode
				if (activity.audioService != null)
				{
					boolean playingThisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// AudioItem.empty() stands in when another list is playing, so that no item
					// matches as the one being played.
					AudioItem servicePlaylistItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int itemCount = activity.playlist.size();
					for (int i = 0; i < itemCount && !isCancelled(); ++i)
					{
						// get audio path and cache item for it
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null)
						{
							String audioPath = audioItem.uri;
							boolean isPlayItem = audioItem.isSameAs(servicePlaylistItem);
							if (activity.audioCacheService.contains(audioPath))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(audioPath);
								// A pinned item keeps its flag only if caching is enabled and the
								// cached file exists on disk.
								if (cacheItem.downloaded)
								{
									// clear the flag if the file does not exist
									if (!(cacheEnabled && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()))
									{
										activity.audioCacheService.setDownloaded(audioPath, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (cacheEnabled && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())
									{
										activity.audioCacheService.setDownloaded(audioPath, true);
									}
									else
									{
										activity.audioCacheService.setState(audioPath, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState playState = cacheItem.state;

								// queued downloads are started when auto-fetch is on
								if (autoFetch && (playState == CacheItem.CacheState.QUEUED))
								{
									if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
									{
										activity.audioCacheService.download(audioItem.uri);
									}
								}
								else if ((playState == CacheItem.CacheState.PLAYING) || (playState == CacheItem.CacheState.STREAMING))
								{
									// stop it unless this is the item being played
									if (!playingThisPlaylist || !isPlayItem)
									{
										activity.audioCacheService.setState(audioPath, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}

							// set the play state of the item being played
							if (playingThisPlaylist && isPlayItem)
							{
								if (activity.audioService.isPlaying())
								{
									// if streaming, show this differently from playing
									if (activity.audioService.isStreaming())
									{
										activity.audioCacheService.setState(audioPath, CacheItem.CacheState.STREAMING);
									}
									else
									{
										activity.audioCacheService.setState(audioPath, CacheItem.CacheState.PLAYING);
									}
									changed = true;
								}
								else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setState(audioPath, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}

				// cache mode only
				else
				{
					int itemCount = activity.playlist.size();
					for (int i = 0; i < itemCount && !isCancelled(); ++i)
					{
						// get audio path and cache item for it
						AudioItem audioItem = activity.playlist.getItem(i);
						if (audioItem != null)
						{
							String audioPath = audioItem.uri;
							if (activity.audioCacheService.contains(audioPath))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(audioPath);
								if (cacheItem.downloaded)
								{
									// clear the flag if the file does not exist
									if (!(cacheEnabled && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists()))
									{
										activity.audioCacheService.setDownloaded(audioPath, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (cacheEnabled && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0) && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists())
									{
										activity.audioCacheService.setDownloaded(audioPath, true);
									}
									else
									{
										activity.audioCacheService.setState(audioPath, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			}

			// no cache service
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

		// refresh the list if some cache states changed
		@Override
		protected final void onPostExecute(Object obj)
		{
			Boolean changed = (Boolean) obj;
			// Cancelled tasks never touch the list.
			if (!isCancelled() && changed && (activity.recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
