/*
 * Runs playlist loading, expanding and saving as queued background jobs and reports each outcome
 * through local broadcasts. A load reads a file through a loader, rejects it if it is older than a
 * maximum age, then hands it to the audio service and publishes it as the shared current playlist.
 * An expand rebuilds that current playlist with tracks from four resource string arrays and can
 * then save it. Each step's status is kept in a field and also written to private preferences, so
 * the static queries can read it without a service instance. A cancel request sets volatile flags
 * from the main thread, and the worker thread checks them.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager extends IntentService {
	
	/**
	 * Name of the preferences file that holds the status. With a trailing dot it is also the
	 * prefix of every action and broadcast action below.
	 */
	private static final String PACKAGE_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager";
	private static final String STATUS = "STATUS";
	/**
	 * 24 hours in milliseconds. A load intent that carries no max-age extra uses this.
	 */
	private static final long AUDIO_CACHE_TIMEOUT = 86400000L;
	
	private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005895_b86dd4abe2.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives each service instance. Load and expand both replace it, and expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * The volatile fields below are read on the worker thread, but onStartCommand and onDestroy
	 * may write to them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistBuilder expander = null;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	
	public Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager() {
		super("Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager");
	}
	
	/**
	 * The 0 max age makes loadPlaylist skip the staleness check, so any readable file is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context con, String fileName) {
		Intent i = new Intent(ACTION_LOAD, null, con, Shoutcastradio_1614005895_b86dd4abe2_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, fileName);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // meaning no staleness check
		return i;
	}
	
	/**
	 * Returns a playlist only when the load succeeds and the file is fresh; otherwise it returns
	 * null and the status explains why. A cancelled or failed load leaves the status as the caller
	 * set it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist newPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the load's own duration is not counted in
				// the age.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// check for staleness
					long age = now - loader.timestamp;
					if (maxAge <= 0 || age >= 0 && age <= maxAge) { // a negative age counts as stale
						// Ok, fresh
						newPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty name skips the write and goes straight to ERROR_SAVING
	 * with an error broadcast. An IOException ends the same way.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(fileName);
				// Returning here keeps a successful save from falling through to the error
				// handling below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// errors
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(fileName, null);
	}
	
	/**
	 * Updates the field that broadcasts report and also the persisted copy that the static getters
	 * read.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(STATUS, newStatus);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		// commit writes synchronously, so a getStatus call made after setStatus returns sees the
		// new value.
		SharedPreferences sp = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(key, value.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * Attaches the current status so receivers can tell which step failed. The filename and
	 * playlist id are added only when they are non-null.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void sendSavedBroadcast(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Receivers can match both the request actions and the broadcast actions with this prefix. The
	 * extras use a different prefix.
	 */
	public static String getActionPrefix() {
		return PACKAGE_NAME + ".";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper con) {
		return getStatus(con) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper con) {
		PlaylistStatus status = getStatus(con);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper con) {
		PlaylistStatus status = getStatus(con);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. The stored enum name is parsed with valueOf,
	 * which throws if the text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper con) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = con.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(STATUS)) {
				status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, because every send goes through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is not marked cancelled, so a service shutdown does not cut off a write
		// in progress.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist playlist;
			
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to the 24-hour limit when the sender leaves out the max-age extra.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AUDIO_CACHE_TIMEOUT);
				// check for null or empty string
				if (fileName == null || "".equals(fileName)) {
					// no playlist
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(fileName, null);
				} else {
					playlist = loadPlaylist(fileName, maxAge);
					
					// Cancellation is checked before the result, so a playlist loaded just before
					// a cancel is discarded and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(fileName, null);
					} else if (playlist != null) {
						// Send Intent to broadcastReceiver for Playlist loaded
						if (playlist != null) {
							// The audio service receives the playlist before it becomes current
							// and before the loaded broadcast goes out.
							AudioService.onPlaylistLoaded(playlist);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// Reached for a stale, missing or unreadable file. The status extra tells
						// receivers which of these happened.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null; playlist = null;
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					// Any missing resource-id extra defaults to 0.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descMap = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveTo = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null, not empty, so it passes this test. The save then
					// fails in savePlaylist with ERROR_SAVING.
					boolean save = !"".equals(saveTo) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder gets the current id and title, and the lines below copy
							// version, language, source and base URL. The expanded playlist
							// therefore keeps the original's identity and metadata.
							expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descs = res.getStringArray(descMap);
								String[] types = res.getStringArray(typesId);
								
								expander.version = currentPlaylist.version;
								expander.language = currentPlaylist.language;
								expander.source = currentPlaylist.source;
								expander.baseUrl = currentPlaylist.baseUrl;
								playlist = expander.addTracks(files, titles, descs, types).build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The audio service gets the expanded playlist, which becomes current only in
						// the next step.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the expanded broadcast, so the status moves from
						// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(playlist, saveTo);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					// Expanding needs a current playlist, so one must have been loaded or set
					// first.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current, which may be null, in which case
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Stays true for the life of this service instance, so any later load or expand it
				// handles reports itself as cancelled.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued. When it reaches onHandleIntent, nothing
		// is done with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
