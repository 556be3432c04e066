/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the ACTION_ string,
 * and every state change goes through setStatus, which also stores the status name in
 * SharedPreferences so the static isExpanding, isBusyLoading and isBusySaving checks work without
 * a service instance. EXPAND and SAVE read the static currentPlaylist, so a successful load or a
 * setCurrentPlaylist call must come first. Cancel requests are caught in onStartCommand on the
 * main thread and reach the worker through the volatile cancelled, loader and builder fields.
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

/*
 * IntentService that loads, expands or saves a playlist.
 * Because full loading or building can be much delayed by I/O, we will always use 
 * a background single worker thread (IntentService) to build Playlists.
 * 
 * Static methods in this class:
 *   isExpanding()
 *   isBusyLoading()
 *   isBusySaving()
 * 
 * Commands:
 *  ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE, ACTION_CANCEL
 * 
 * Notifications: broadcast to registered receiver(s) when
 *  When done: PLAYLIST_LOADED, PLAYLIST_EXPANDED, or PLAYLIST_SAVED
 *  When done: PLAYLIST_NOT_LOADED
 *  When in error or cancelled: ERROR
 * 
 */
public class Shoutcastradio_1614009717_6a4b595020_PlaylistManager
extends IntentService
{
	/**
	 * Every action, broadcast, extra and preference-file name here is built from this prefix, so
	 * changing it renames all of them at once.
	 */
	public static final String PKG = "com.bravetia.rusv.russianbible.app2021.";
	public static final String ACTION_LOAD = PKG
			+ "Shoutcastradio_1614009717_6a4b595020.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PKG
			+ "Shoutcastradio_1614009717_6a4b595020.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PKG
			+ "Shoutcastradio_1614009717_6a4b595020.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = PKG
			+ "Shoutcastradio_1614009717_6a4b595020.PlaylistManager.action.CANCEL";

	public static final String BCAST_PREFIX = PKG
	+ "Shoutcastradio_1614009717_6a4b595020.PlaylistManager.broadcast.";

	// Notifications are broadcast to registered receivers
	public static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX
			+ "PLAYLIST_LOADED"; // Playlist contents have been loaded	
	public static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX
			+ "PLAYLIST_EXPANDED"; // Playlist expansion completed
	public static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX
			+ "PLAYLIST_SAVED"; // Playlist has been saved	
	public static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED"; // Load was not successful	
	public static final String BCAST_ERROR = BCAST_PREFIX
			+ "ERROR"; // There was an error

	// Parameters for ACTION_ requests
	public static final String EXTRA_FILES_RES_ID = PKG + "PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PKG + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PKG + "PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PKG + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PKG + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME = PKG + "PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long; ACTION_LOAD falls back to one day when it is absent, and 0 or less turns the
	 * age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = PKG + "PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Parameters for responses (outgoing broadcasts)
	public static final String EXTRA_STATUS = PKG + "PlaylistManager.extra.STATUS";
	/**
	 * Carries the playlist id on LOADED and EXPANDED broadcasts and, on EXPAND errors, the id of
	 * the playlist that was being expanded.
	 */
	public static final String EXTRA_PLAYLIST_ID = PKG + "PlaylistManager.extra.PLAYLIST_ID";
	
	// Keys used in our SharedPreferences storage
	private static final String SPK_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives each service instance; it is written on a successful load or expand
	 * and read by EXPAND, SAVE and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Set in onCreate; every broadcast method uses it, so none of them may run before onCreate.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because onHandleIntent writes these fields on the worker thread while
	 * onStartCommand and onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;
	private volatile boolean cancelled;

	/**
	 * 
	 ******************************
	 * PlaylistManager factory
	 ******************************
	 */

	static final Intent createLoadIntent(Context ctx, String fileName) {
	    // Builds an ACTION_LOAD intent for startService; the explicit 0 means a file of any age is
	    // accepted, unlike the one-day default used when the extra is absent.
	    Intent intent = new Intent(Shoutcastradio_1614009717_6a4b595020_PlaylistManager.ACTION_LOAD, null, ctx,
	    		Shoutcastradio_1614009717_6a4b595020_PlaylistManager.class);
	    intent.putExtra(Shoutcastradio_1614009717_6a4b595020_PlaylistManager.EXTRA_FILENAME, fileName);
	    intent.putExtra(Shoutcastradio_1614009717_6a4b595020_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the staleness check
	    
		return intent;
	}

	/**
	 * 
	 * Perform necessary playlist loading in the background
	 * 
	 * @param filename
	 *            playlist save file
	 * @param maxAgeMillis
	 *            maximum age of the file; 0 or less accepts any age
	 * @return non-null Playlist if successful
	 */
	private Playlist loadFromFile(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in the field, not a local, so onStartCommand and onDestroy can mark it cancelled
		// while the load runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so the time spent reading does not count toward the file's
				// age.
				long referenceTime = System.currentTimeMillis();
				loader.load(this, filename);

				// Status is left as the caller set it, LOADING, and onHandleIntent then decides
				// between the cancelled and not-loaded reports.
				if (loader.isCancelled() || loader.isFailed()) {
					// we have been cancelled or killed
					playlist = null;
				} else {
					// are we too old?
					long millisSinceFileWasWritten = referenceTime - loader.timestamp;
					// Example: with maxAgeMillis 86400000 and a timestamp 172800000 ms before
					// referenceTime the file is STALE; a timestamp after referenceTime gives a
					// negative age and is STALE too; with maxAgeMillis 0 neither test runs and the
					// playlist is taken.
					if ((maxAgeMillis > 0)						
							&& ((millisSinceFileWasWritten < 0)
							|| (millisSinceFileWasWritten > maxAgeMillis))) {
						playlist = null;
						// loaded successfully, but file is deemed too stale
						setStatus(PlaylistStatus.STALE);
					} else {
						// NOT stale, and loaded successfully
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException x) {
				// A missing file gets its own NOT_FOUND status, kept apart from other I/O errors,
				// and the not-loaded broadcast carries it.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException x) {
				playlist = null;
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status last stored by setStatus; a missing key gives UNKNOWN. The preference-file
	 * name must match the one in saveStatus, and valueOf throws IllegalArgumentException if the
	 * stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences(
				Shoutcastradio_1614009717_6a4b595020_PlaylistManager.PKG
				+ "Shoutcastradio_1614009717_6a4b595020.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(SPK_STATUS)) {
			String statusStr = prefs.getString(SPK_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}

		return status;
	}

	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public Shoutcastradio_1614009717_6a4b595020_PlaylistManager() {
		super(Shoutcastradio_1614009717_6a4b595020_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Equals the preference-file name used by readStatus and saveStatus, plus a trailing dot.
	 */
	public static String getPrefix() {
		return PKG + "Shoutcastradio_1614009717_6a4b595020.PlaylistManager.";
	}
	
	/**
	 * This method is for internal use only. Clients should load the current playlist
	 * through ACTION_LOAD, and not by calling this method directly on the service.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1614009717_6a4b595020_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves the passed playlist to a file with the passed filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, as with SAVE when no playlist is current, or a null or empty filename
		// ends in ERROR_SAVING and an error broadcast, and nothing is written.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The save loader replaces any earlier loader in the field; onDestroy leaves it
			// running because status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
			try {
				loader.save(this, filename);
				// SAVED is stored before the broadcast, so a receiver that calls isBusySaving sees
				// the save as finished.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates both the in-memory status that broadcastError reads and the stored copy that the
	 * static checks read, so it must run before any broadcast that reports status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(SPK_STATUS, newStatus);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				PKG + "Shoutcastradio_1614009717_6a4b595020.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, value.name());
				// commit writes synchronously, so the stored status is current before the next
				// broadcast goes out.
				ed.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from the field, so callers set the specific error status before calling
	 * this; a null filename or id is simply left out of the intent.
	 */
	private void broadcastError(String filename, String intendedPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Broadcast factors
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (intendedPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, intendedPlaylistId);
		}

		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusyLoading(ContextWrapper ctx) {
		PlaylistStatus pls = readStatus(ctx);
		// EXPANDING counts as loading because expansion builds the playlist that becomes current.
		return (pls == PlaylistStatus.LOADING) || (pls == PlaylistStatus.EXPANDING);
	}
	
	static boolean isBusySaving(ContextWrapper ctx) {
		PlaylistStatus pls = readStatus(ctx);
		// EXPANDING counts as saving too, since an expand with EXTRA_SAVE_AFTER_EXPANDING ends in
		// savePlaylist.
		return (pls == PlaylistStatus.SAVING) || (pls == PlaylistStatus.EXPANDING);
	}

	/*
	 * 
	 * 
	 * 
	 ************************************************* 
	 * IntentService implementation 
	 * (Background work processing)
	 *************************************************
	 * 
	 * 
	 * 
	 */

	@Override
    public void onCreate() {
        super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) // standing rule: always finish saves
				&& (loader != null)
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// An expansion that is still running or pending is cancelled whatever the status, unlike
		// the loader above.
		if ((builder != null)
				&& (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename check, so the static busy checks see the
				// request at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								86400000L); // 1 day max age	
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load has three possible outcomes: not found, error, and success
					Playlist p =loadFromFile(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist that did finish
					// loading is still dropped and reported as CANCELLED_LOADING if a cancel
					// arrived meanwhile.
					if (cancelled || ((loader != null) && loader.isCancelled())
							|| ((builder != null) && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						// success
						if (p != null) {
							// AudioService is told first, and currentPlaylist is set before the
							// broadcast so that receivers calling getCurrentPlaylist get this
							// playlist.
							AudioService.onPlaylistLoaded(p);
							Intent responseIntent = new Intent();
							responseIntent.setAction(BCAST_PLAYLIST_LOADED);
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

							Shoutcastradio_1614009717_6a4b595020_PlaylistManager.setCurrentPlaylist(p);

							responseIntent.putExtra(EXTRA_FILENAME, filename);
							responseIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcaster.sendBroadcast(responseIntent);
						}
					} else {
						// not loaded
						Intent responseIntent = new Intent();
						responseIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadFromFile left: NOT_FOUND, STALE or
						// ERROR_LOADING, or still LOADING when the loader reported failure without
						// throwing.
						responseIntent.putExtra(EXTRA_STATUS, status.name());
						responseIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(responseIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist p = null;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = currentPlaylist;
				// Expansion needs a playlist from an earlier load or setCurrentPlaylist; its id,
				// title and fixed fields seed the builder.
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String intendedPlaylistId = current.id;
				// Each of the four resource-id extras defaults to 0 when absent, and
				// getStringArray throws Resources.NotFoundException for an id that names no array,
				// so callers must supply all four.
				int filesResourceId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				int titlesResourceId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				int descrResourceId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so a requested save with no
				// filename still reaches savePlaylist, which reports ERROR_SAVING.
				boolean saveAfterExpand = (!"".equals(filename)
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING,
								false));

				// Expand to create a playlist from the resource arrays
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, intendedPlaylistId);
					return;
				} else if (current != null) {
					Resources res = getResources();
					if (res != null) {
						// Stored in the field, not a local, so a cancel on the main thread can
						// reach the build in progress.
						builder = new Playlist.PlaylistBuilder(
								current.id,
								current.title);
						if (builder != null) {
							String[] files = res
									.getStringArray(filesResourceId);
							String[] titles = res
									.getStringArray(titlesResourceId);
							String[] descrs = res
									.getStringArray(descrResourceId);
							String[] typeStrs = res
									.getStringArray(trackTypesResourceId);
							// kluge way to set the fixed overrides
							builder.fixedArtist = current.fixedArtist;
							builder.fixedAlbum = current.fixedAlbum;
							builder.fixedYear = current.fixedYear;
							builder.fixedDescription = current.fixedDescription;
							// All four arrays go to addTracks together, and build returns a new
							// playlist that keeps the current playlist's id and title.
							p = builder.addTracks(files, titles,
									descrs, typeStrs).build();
						}
					}
				}

				// A cancelled build is reported as cancelled even when build returned a playlist.
				if ((builder != null) && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, intendedPlaylistId);
				} else if (p != null) {
					// EXPANDED is stored before AudioService and the broadcast; a save that
					// follows then moves the status on to SAVING and SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(p);

					// Expand has three possible outcomes: error, cancelled, or success
					if (p != null) {
						// success
						// Broadcast expanded playlist
						Intent responseIntent = new Intent();
						responseIntent.setAction(BCAST_PLAYLIST_EXPANDED);
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the current one, so a later SAVE writes
						// this version.
						Shoutcastradio_1614009717_6a4b595020_PlaylistManager.setCurrentPlaylist(p);
						responseIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
						broadcaster.sendBroadcast(responseIntent);
					} // error and cancelled cases handled separately

					if (saveAfterExpand) {
						savePlaylist(p, filename);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, intendedPlaylistId);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is stored before the checks in savePlaylist, which may overwrite it with
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				Playlist p = currentPlaylist;
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread before the intent is queued, so a cancel takes effect while a
		// long load or expand is still running on the worker; the CANCEL intent itself is still
		// queued and does nothing in onHandleIntent.
		if ((intent != null)
				&& ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (builder != null) builder.cancel();
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
