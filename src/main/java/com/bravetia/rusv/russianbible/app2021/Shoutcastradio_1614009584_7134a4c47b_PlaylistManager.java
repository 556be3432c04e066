/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each outcome by a local broadcast and recording progress as a status in private
 * SharedPreferences, which readStatus and the is* helpers read back for other components. A load
 * reads a file through Playlist.PlaylistLoader, rejects it when older than the allowed age, and
 * stores the result in the static loadedPlaylist. An expand rebuilds that playlist with tracks
 * taken from string-array resources and can then save it, while a save writes loadedPlaylist to a
 * file, so both need an earlier load or setLoadedPlaylist. Cancellation arrives through
 * onStartCommand, which sets flags that the worker thread checks.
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

public class Shoutcastradio_1614009584_7134a4c47b_PlaylistManager extends IntentService {

	private static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009584_7134a4c47b.PlaylistManager.";
	/**
	 * Extra keys use this shorter prefix, unlike actions and broadcasts, so senders must build
	 * intents with these constants rather than with PREFIX.
	 */
	private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";
	private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009584_7134a4c47b.PlaylistManager";
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	static final String ACTION_LOAD = PREFIX + "action.LOAD";
	static final String ACTION_SAVE = PREFIX + "action.SAVE";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/** The default is 1 day. */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	/**
	 * Static, so it outlives any one service instance; load, expand and setLoadedPlaylist write
	 * it, and expand and save read it.
	 */
	private static Playlist loadedPlaylist;

	public static String getPrefix() {
		return PREFIX;
	}
	/**
	 * Set only by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; nothing here resets it, so every later request this instance handles
	 * sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the current loader and builder so that a cancel in onStartCommand or onDestroy can
	 * reach the work in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * In-memory copy of the last setStatus value, read when filling EXTRA_STATUS in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1614009584_7134a4c47b_PlaylistManager() {
		super("Shoutcastradio_1614009584_7134a4c47b_PlaylistManager");
	}

	/**
	 * Passes a max age of 0, which turns off the staleness check in loadPlaylist, instead of the
	 * one-day default used when the extra is missing.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null and leaves the status at the caller's LOADING when the loader reports cancelled
	 * or failed; otherwise sets STALE, FRESH, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load so that time spent reading the file does not count toward
				// the playlist's age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long playlistLastUpdatedMillisecs = loader.timestamp;
					long playlistAgeMillisecs = currentTimeMillis - playlistLastUpdatedMillisecs;
					// With a max age of 86,400,000 ms and a timestamp 90,000,000 ms old, the age
					// exceeds the limit and the playlist is STALE; a timestamp in the future gives
					// a negative age and is also stale.
					if (maxAgeMillisecs > 0 && (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMillisecs)) {
						result = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				result = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				result = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; stored values come from saveStatus via
	 * name(), so valueOf gets back an enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains("STATUS")) {
			String statusStr = statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusStr);
		}
		return result;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A null or empty playlist or filename skips straight to ERROR_SAVING and an error broadcast;
	 * success returns early so that path is not reached.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * Reads the status field, so callers must call setStatus before sending.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Both this and isSaving treat EXPANDING as busy, since an expand may go on to save.
	 */
	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the worker thread, so a readStatus call made after setStatus
	 * returns sees the new value.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences statusPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor statusPrefsEditor = statusPrefs.edit();
			if (statusPrefsEditor != null) {
				statusPrefsEditor.putString(key, status.name());
				statusPrefsEditor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, so it relies on onCreate having run before any
		// intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING the loader is not marked cancelled, leaving a write in progress alone; a
		// pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 * 3600 * 1000 = 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel seen here reports CANCELLED_LOADING even when a playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								AudioService.onPlaylistLoaded(playlist);
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast is sent so that receivers calling
								// getLoadedPlaylist get this playlist.
								loadedPlaylist = playlist;
								broadcastIntent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// EXTRA_STATUS carries the reason loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the loader failed.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = loadedPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}
				final String playlistId = playlist.id;
				Playlist expandedPlaylist = null;
				// Absent ids default to 0, which is not a valid resource id, so senders must
				// supply all four arrays.
				final int expandedFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int expandedTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int expandedDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int expandedTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename;
				final boolean doSave;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes the empty check, so doSave can be true and
				// savePlaylist then reports ERROR_SAVING.
				doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				} else {
					if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Copies the id, title and other metadata from the loaded playlist so
							// that only the tracks change.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (expander != null) {
								String[] expandedFiles = resources.getStringArray(expandedFilesResId);
								String[] expandedTitles = resources.getStringArray(expandedTitlesResId);
								String[] expandedDescriptions = resources.getStringArray(expandedDescriptionsResId);
								String[] expandedTrackTypes = resources.getStringArray(expandedTrackTypesResId);
								expander.description = playlist.description;
								expander.genre = playlist.genre;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expandedPlaylist = expander.addTracks(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes).build();
							}
						}
					}
				}
				// Checked again after building because a cancel from onStartCommand can arrive
				// while the builder runs.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);
					return;
				}
				if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the shared playlist before broadcasting, so a later save or
						// expand works on the expanded version.
						loadedPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(Shoutcastradio_1614009584_7134a4c47b_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// Runs after the expanded broadcast, so listeners see PLAYLIST_EXPANDED before
					// PLAYLIST_SAVED or the error.
					if (doSave) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no playlist loaded, savePlaylist reports ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// During onStartCommand, the handling of the actual intent calls
		// onHandleIntent asynchronously.  In order for a cancel to work, it
		// has to be delivered to onStartCommand when called instead.
		if (intent != null) {
			final String action = intent.getAction();
			// The cancel intent still goes on to super, so it is also queued and later reaches the
			// empty CANCEL branch of onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// onHandleIntent and loadPlaylist read this state through isCancelled after
					// the load returns.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop; onDestroy then cancels any loader or builder still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
