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

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread, reporting
 * results as local broadcasts and mirroring the status into SharedPreferences so other components
 * can poll it.
 */
public class Shoutcastradio_1614007552_cb1e2dbe97_PlaylistManager extends IntentService {
	// Actions
	private static final String ACTION_BASE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007552_cb1e2dbe97.PlaylistManager";
	private static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_BASE + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PREFIX = ACTION_BASE + ".broadcast";
	private static final String ACTION_ERROR = ACTION_PREFIX + ".ERROR";

	// Parameters
	private static final String EXTRA_BASE = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_BASE + ".FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".SAVE_AFTER_EXPANDING";

	// Status
	private static final String EXTRA_STATUS = EXTRA_BASE + ".STATUS";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".PLAYLIST_ID";

	private static final long ONE_DAY_IN_MILLISECONDS = 86400000L;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static so the loaded or expanded playlist outlives this service instance; it is the input to
	 * both expand and save.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager localBroadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Max age 0 disables the staleness check in loadPlaylist, so a load started through this
	 * intent is never reported STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614007552_cb1e2dbe97_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, stale, cancelled, timed out or unreadable; the cause
	 * is left in status, not in the return value.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		Playlist result = null;
		try {
			// Get playlist
			long now = System.currentTimeMillis();

			loader.load(this, filename);
			// If the result didn't time out or get cancelled...
			if (!loader.isCancelled() && !loader.isFailed()) {
				// A negative age means savedAt lies in the future, and that case is also treated
				// as stale when a max age is set.
				long age = now - loader.timestamp;

				// If max age is set and the playlist has aged beyond it...
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
					// Set status as stale playlist
					setStatus(PlaylistStatus.STALE);
				} else {
					// Load the saved playlist
					result = loader.getPlaylist(this);
					// Set status as fresh playlist
					setStatus(PlaylistStatus.FRESH);
				}
			}

			return result;
		} catch (FileNotFoundException e) {
			// Set status as not found
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			// Set status to error loading
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

    public static String getActionPrefix() {
        return ACTION_BASE + ".";
    }

	public Shoutcastradio_1614007552_cb1e2dbe97_PlaylistManager() {
		super("Shoutcastradio_1614007552_cb1e2dbe97_PlaylistManager");
	}

	/**
	 * Gets current status from SharedPreferences.
	 * 
	 * @param context a context for getting Shared Preferences
	 * @return the current playlist status
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// Default status to return if there aren't preferences set
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Get Shared Preferences
		SharedPreferences prefs = context.getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);

		// If there were preferences set...
		if (prefs != null) {
			// A stored name that no longer matches a PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			if (prefs.contains("STATUS")) {
				// Get status value as a string
				String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

				// Convert string to a PlaylistStatus value
				result = PlaylistStatus.valueOf(statusStr);
			}
		}

		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving, because an expand may
		// end in a save.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Get the current playlist.
	 *
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Saves a playlist at the specified filename.
	 *
	 * @param playlist the playlist to save
	 * @param filename the filename to store the playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Null playlist, null filename or empty filename skip the write and fall through to
		// ERROR_SAVING with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader here means a later cancel or onDestroy acts on this writer rather
			// than on an earlier reader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);

				// Returning here keeps the ERROR_SAVING path below from running after a successful
				// write.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Stores the playlist status in the class variable and in Shared Preferences.
	 * @param status the playlist manager status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Updates both the volatile field for this instance and the preference read by the static
		// getStatus helpers.
		saveStatusPref("STATUS", status);
	}

	/**
	 * Broadcasts a message when a playlist is saved.
	 *
	 * @param filename the name of the saved playlist
	 */
	private void broadcastPlaylistSaved(String filename) {
		// Create broadcast intent
		Intent out = new Intent();
		// Set the intent action and category
		out.setAction(ACTION_PLAYLIST_SAVED);
		out.addCategory(Intent.CATEGORY_DEFAULT);
		// Store extras
		out.putExtra(EXTRA_FILENAME, filename);
		// Broadcast intent locally
		localBroadcastManager.sendBroadcast(out);
	}

	/**
	 * Stores a status preference in Shared Preferences.
	 *
	 * @param name the preference name (i.e. "STATUS")
	 * @param status the preference value
	 */
	private void saveStatusPref(String name, PlaylistStatus status) {
		// Get shared preferences
		SharedPreferences prefs = getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);

		// If preferences found....
		if (prefs != null) {
			// Get the preferences editor
			SharedPreferences.Editor editor = prefs.edit();
			// If a preference editor was obtained...
			if (editor != null) {
				// Store status in preferences
				editor.putString(name, status.name());
				// commit writes synchronously, so a caller of getStatus sees the new value as soon
				// as setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts a message when an error occurs in playlist loading, saving or expanding.
	 * 
	 * @param filename the playlist filename
	 * @param playlistId the playlist ID
	 */
	private void broadcastError(String filename, String playlistId) {
		// Create broadcast intent
		Intent out = new Intent();
		// Set the intent action and category
		out.setAction(ACTION_ERROR);
		out.addCategory(Intent.CATEGORY_DEFAULT);
		// Store status as a string
		out.putExtra(EXTRA_STATUS, status.name());
		// If a filename is available...
		if (filename != null) {
			// Store the filename as an extra
			out.putExtra(EXTRA_FILENAME, filename);
		}
		// If a playlist ID is available...
		if (playlistId != null) {
			// Store the playlist ID as an extra
			out.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// Broadcast intent locally
		localBroadcastManager.sendBroadcast(out);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is left running; loading and expanding work is cancelled when the service
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {
		// If stopped while saving...
		if (status == PlaylistStatus.SAVING) {
			// Don't cancel current operation - allow saving to continue.
		} else {
			// If loading or waiting to load...
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				// Cancel the loader
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// If there's a non-null building task...
		if (expander != null && (expander.isRunning() || expander.isPending())) {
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
				// Load a playlist
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent; createLoadIntent always sets it to
				// 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECONDS);

				// The status is set to LOADING before this check, so an empty filename still
				// briefly records LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAge);

				// If any currently-running task was cancelled...
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					// If playlist downloaded successfully...

					if (playlist != null) {
						AudioService.onPlaylistLoaded(playlist);
						// Create broadcast intent
						Intent out = new Intent();
						// Set the intent action and category
						out.setAction(ACTION_PLAYLIST_LOADED);
						out.addCategory(Intent.CATEGORY_DEFAULT);
						// Store loaded playlist in static member
						currentPlaylist = playlist;
						// Store filename in extra
						out.putExtra(EXTRA_FILENAME, filename);
						// Store playlist ID in extra
						out.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						// Broadcast intent locally
						localBroadcastManager.sendBroadcast(out);
					}
				} else {
					// If playlist load didn't succeed...

					// Create broadcast intent
					Intent out = new Intent();
					// Set the intent action and category
					out.setAction(ACTION_PLAYLIST_NOT_LOADED);
					out.addCategory(Intent.CATEGORY_DEFAULT);
					// Store status in extra
					out.putExtra(EXTRA_STATUS, status.name());
					// Store filename in extra
					out.putExtra(EXTRA_FILENAME, filename);
					// Broadcast intent locally
					localBroadcastManager.sendBroadcast(out);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Get playlist
				Playlist oldPlaylist = currentPlaylist;

				// Nothing to expand without a current playlist
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Saved before expanding so error broadcasts can name the playlist that was being
				// expanded.
				String oldPlaylistId = oldPlaylist.id;
				
				// A missing resource id defaults to 0, which getStringArray rejects with
				// Resources.NotFoundException.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist newPlaylist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
				} else if (oldPlaylist != null) {
					Resources res = getResources();
							
					if (res != null) {
						expander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = oldPlaylist.description;
							expander.artwork = oldPlaylist.artwork;
							expander.category = oldPlaylist.category;
							expander.genre = oldPlaylist.genre;
							newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				if ((expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
				} else if (newPlaylist != null) {
					// If new playlist expanded successfully...
					setStatus(PlaylistStatus.EXPANDED);
					// Receives the new playlist, and runs before currentPlaylist
					// is replaced below.
					AudioService.onPlaylistExpanded(newPlaylist);

					if (newPlaylist != null) {
						// Create broadcast intent
						Intent out = new Intent();
						// Set the intent action and category
						out.setAction(ACTION_PLAYLIST_EXPANDED);
						out.addCategory(Intent.CATEGORY_DEFAULT);
						// Store loaded playlist in static member
						currentPlaylist = newPlaylist;
						// Store playlist ID in extra
						out.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						// Broadcast intent locally
						localBroadcastManager.sendBroadcast(out);
					}

					// Saving comes after the EXPANDED broadcast, so listeners get EXPANDED first
					// and then SAVED or an error.
					if (save) {
						savePlaylist(newPlaylist, filename);
					}
				} else {
					// If new playlist expanded wasn't created...
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save a playlist
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread, because onHandleIntent runs queued
			// requests in order and would reach a CANCEL only after the current job ends.
			if (ACTION_CANCEL.equals(action)) {
				// Cancel the background operation
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels the loader again unless a save is in
				// progress.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
