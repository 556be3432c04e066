/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports
 * results as local broadcasts. A load reads a file through PlaylistLoader and checks its age. It
 * then hands the playlist to AudioService and keeps it as the static current playlist. An expand
 * rebuilds that current playlist with tracks taken from string-array resources through
 * PlaylistBuilder, and a save writes it out. Expand and save therefore need an earlier load or
 * setCurrentPlaylist. Each status change is also written to shared preferences so that the static
 * helpers can query progress from other components.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614005733_587d255413_PlaylistManager extends IntentService {

	private LocalBroadcastManager broadcaster;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand and never cleared in this class.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last status; setStatus keeps it in step with the persisted value that
	 * readStatus returns.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String BROADCAST_PREFIX = ACTION_PREFIX
			+ "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	public static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";

	public static final String STATUS_KEY = "STATUS";
	protected static final String PREFS_NAME_BASE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005733_587d255413.PlaylistManager";

	/**
	 * Static so the playlist outlives each service instance. Expand and save read it, and a
	 * successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1614005733_587d255413_PlaylistManager() {
		super("Shoutcastradio_1614005733_587d255413_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader is writing the file, so it is left running; a pending or
		// running expander is cancelled in every case.
		if (this.status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {

			String action = workIntent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// Load a playlist

				setStatus(PlaylistStatus.LOADING);

				String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms. The
				// long cast keeps the product in long arithmetic.
				long maxAgeMillisecs = workIntent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, (long) 1000 * 60 * 60 * 24);

				// A null or empty filename fails at once with ERROR_LOADING, before any loader is
				// created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist;

				playlist = loadPlaylist(filename, maxAgeMillisecs);

				// This is checked after loading because a cancel from the main thread can arrive
				// while load runs. An expander cancelled by an earlier request to this instance
				// also counts.
				if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (this.expander != null && this.expander
								.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {

					if (playlist != null) {

						// AudioService is told before the broadcast goes out, and the status stays
						// FRESH.
						AudioService.onPlaylistLoaded(playlist);
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = playlist;

						// Add the filename of the playlist loaded to the
						// broadcast

						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						// Add the playlist ID to the broadcast

						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);

						broadcaster.sendBroadcast(broadcastIntent);

					}

				} else {

					// Prepare the broadcast message

					Intent localIntent = new Intent();

					// The attached status tells receivers why the load failed: NOT_FOUND, STALE or
					// ERROR_LOADING. It stays LOADING when the loader reports failure without
					// throwing.
					localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Attach the status and the original filename for the
					// requested playlist

					localIntent.putExtra(EXTRA_STATUS, status.name());
					localIntent.putExtra(EXTRA_FILENAME, filename);

					// Broadcasts the Intent to receivers in this application.

					broadcaster.sendBroadcast(localIntent);
				}

			}

			else if (ACTION_EXPAND.equals(action)) {

				// Expand a playlist

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				// The static reference is read once, so a concurrent setCurrentPlaylist cannot
				// swap the playlist partway through expanding.
				Playlist oldPlaylist = currentPlaylist;

				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String playlistId = oldPlaylist.id;

				// Get the resource IDs for the tracks' filenames, titles, etc.
				// from the intent

				int filesResourceId = workIntent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				// A missing extra defaults to 0, so callers must supply all four array resource
				// IDs.
				int titlesResourceId = workIntent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				int trackTypesResourceId = workIntent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				int descriptionsResourceId = workIntent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);

				String expandedFilename = workIntent
						.getStringExtra(EXTRA_FILENAME);
				// Both a non-empty filename and the flag are needed. A null filename still passes
				// this test, but savePlaylist then rejects it and reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(expandedFilename)
						&& workIntent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else if (oldPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The builder keeps the old playlist's id and title and copies its
						// creator, info, annotation and image. Only the track list comes from the
						// resource arrays.
						this.expander = new PlaylistBuilder(oldPlaylist.id,
								oldPlaylist.title);
						if (this.expander != null) {
							String[] files = resources
									.getStringArray(filesResourceId);
							String[] titles = resources
									.getStringArray(titlesResourceId);
							String[] descriptions = resources
									.getStringArray(descriptionsResourceId);
							String[] trackTypes = resources
									.getStringArray(trackTypesResourceId);
							PlaylistBuilder builder = this.expander;
							builder.creator = oldPlaylist.creator;
							builder.info = oldPlaylist.info;
							builder.annotation = oldPlaylist.annotation;
							builder.image = oldPlaylist.image;
							playlist = builder
									.addTracks(files,
											titles, descriptions, trackTypes)
									.build();
						}
					}
				}

				// The main thread may have cancelled the expander while addTracks or build was
				// running, so a built playlist is discarded in that case.
				if (expander != null && expander.isCancelled()) {
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {

					// Indicate that the playlist was expanded

					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is told about the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);

					// If there is a playlist, broadcast that it was expanded

					if (playlist != null) {

						Intent localIntent = new Intent();

						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = playlist;

						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(localIntent);
					}

					// Saving runs only after EXPANDED has been broadcast, so the status then moves
					// on to SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(playlist, expandedFilename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if (ACTION_SAVE.equals(action)) {

				// Save a playlist

				setStatus(PlaylistStatus.SAVING);

				// If there is no current playlist or no filename, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist,
						workIntent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL.equals(action)) {
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while a job is still running instead of waiting behind it. The cancel
			// intent is still passed to super and queued, and onHandleIntent does nothing with it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The new loader replaces the loader field, so a cancel during the save targets it;
			// onDestroy leaves it alone while the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// This is reached for a null playlist, an empty filename or an IOException. The error
		// broadcast carries ERROR_SAVING.
		broadcastError(filename, null);

	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				long t0 = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load leaves the playlist null and does not change the
				// status.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Age is measured from the moment loading started
					long t = t0 - loader.timestamp;
					// A maximum age of 0 or less turns the check off, and createLoadIntent relies
					// on this. For example, with a file timestamp of 1,000 and a t0 of 91,000, t
					// is 90,000, which is within one day, so the playlist is FRESH. A negative t,
					// from a timestamp later than t0, counts as STALE.
					if (maxAgeMillisecs <= 0 || (t >= 0 && t <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void broadcastPlaylistSaved(String filename) {

		// Prepare the broadcast message

		Intent localIntent = new Intent();

		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Attach the broadcast to the original filename for the
		// requested playlist

		localIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(localIntent);

	}

	private void broadcastError(String filename, String playlistId) {

		// Prepare the broadcast message

		Intent localIntent = new Intent();

		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status name lets receivers of the single ERROR action tell failed, cancelled and
		// not-found outcomes apart.
		localIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcaster.sendBroadcast(localIntent);

	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Every change is persisted, so other components can read progress without binding to the
		// service.
		saveStatus(STATUS_KEY, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME_BASE,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the value is stored before
				// the following broadcast is sent.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME_BASE, Context.MODE_PRIVATE);
		// If no status has ever been saved, UNKNOWN is returned.
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			result = PlaylistStatus.valueOf(prefs.getString(
					STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist value) {
		Shoutcastradio_1614005733_587d255413_PlaylistManager.currentPlaylist = value;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These read the persisted value, so they report the last status written, even after the
	 * service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1614005733_587d255413_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 makes loadPlaylist accept the file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

}
