/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file, EXPAND
 * rebuilds the current playlist from string-array resources, and SAVE writes the current playlist
 * to a file. Each outcome goes out as a local broadcast. Every step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences under "STATUS", so the static isLoading,
 * isExpanding and isSaving helpers can read progress from any ContextWrapper. The loaded or
 * expanded playlist is kept in a static field, read by EXPAND and SAVE and handed to AudioService.
 * CANCEL is handled in onStartCommand on the main thread, which sets flags that the worker checks
 * after loading or building.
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

public class Shoutcastradio_1614009830_e53c1b5155_PlaylistManager extends IntentService {

	public Shoutcastradio_1614009830_e53c1b5155_PlaylistManager() {
		super("Shoutcastradio_1614009830_e53c1b5155_PlaylistManager");
	}

	/**
	 * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist.
	 * sendPlaylistLoaded and sendPlaylistExpanded replace it, and EXPAND and SAVE both act on
	 * whatever it holds.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcastManager = null;

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile. Once true, it is not reset anywhere in this class.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Mirrors the last value passed to setStatus. Its name is sent as EXTRA_STATUS by sendError
	 * and sendPlaylistNotLoaded, and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so that onStartCommand and onDestroy can cancel whichever load, save or
	 * expansion is running; savePlaylist reuses this same field for saving.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistBuilder playlistExpander = null;

	// For passing data from an activity to the PlaylistManager service
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager."
			+ "extra.PLAYLIST_ID";

	// Actions handled by this service
	static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "action.LOAD";
	static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "action.EXPAND";
	static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "action.SAVE";
	static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "action.CANCEL";

	private static final String PREFERENCES_NAME = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager";

	/**
	 * A max age of 0 makes loadPlaylist treat the file as fresh, whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {

		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1614009830_e53c1b5155_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Ensure the full playlist is loaded regardless of how old the local
		// file may be
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	// Broadcasts from PlaylistManager to interested components, especially
	// Activities
	public static final String BROADCAST_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.bravetia.rusv.russianbible.app2021."
			+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager." + "broadcast.ERROR";

	/**
	 * Returns the leading part shared by every ACTION_ and BROADCAST_ string (not the EXTRA_
	 * keys).
	 */
	public static String getActionPrefix() {
		return "com.bravetia.rusv.russianbible.app2021."
				+ "Shoutcastradio_1614009830_e53c1b5155" + ".PlaylistManager.";
	}

	/**
	 * EXPANDING counts as loading here, and isSaving below also counts it, because an expansion
	 * may end in a save when EXTRA_SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when there are no preferences or the key is absent. Stored values come only
	 * from saveStatus via name(), so valueOf finds a matching constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPreferences = context
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The field is updated first, then the value is committed synchronously, so getStatus in
	 * another component sees it as soon as this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * IntentService calls this on its single worker thread, one intent at a time, so a LOAD,
	 * EXPAND or SAVE never overlaps another.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (1000*60*60*24 = 86,400,000 ms) applies only when the extra
				// is absent; createLoadIntent always sets 0.
				final long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // one
																		// day
																		// by
																		// default
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename,
							maxAgeMillis);
					// Cancellation is checked only after loading returns, through the service flag
					// or either worker's own flag. A cancelled run reports CANCELLED_LOADING even
					// if a playlist was read.
					if (!cancelled
							&& !(playlistLoader != null && playlistLoader
									.isCancelled())
							&& !(playlistExpander != null && playlistExpander.isCancelled())
					) {
						// A null playlist means loadPlaylist already set a status such as STALE,
						// NOT_FOUND or ERROR_LOADING; sendPlaylistNotLoaded passes that status on
						// in EXTRA_STATUS.
						if (playlist != null) {
							// Hand the loaded playlist to the audio service
							AudioService.onPlaylistLoaded(playlist);
							sendPlaylistLoaded(filename, playlist);
						} else {
							sendPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					}
				} else {
					// A missing or empty filename fails at once, without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// If no playlist has been loaded yet this fails immediately
				final Playlist playlistToExpand = currentPlaylist;
				// Fails at once when no playlist has been loaded or set yet.
				if (playlistToExpand != null) {

					final String oldPlaylistId = playlistToExpand.id;
					// All four ids must name string-array resources: Resources.getStringArray
					// throws NotFoundException for an id it cannot find, including the default 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding;
					// An empty filename disables the follow-up save, but a null one does not. With
					// a null filename and the save flag set, savePlaylist reports ERROR_SAVING
					// after the EXPANDED broadcast.
					if ("".equals(filename)) {
						saveAfterExpanding = false;
					} else {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist playlistOuter = null;
					// The service flag is checked once, before building; the early return skips
					// the result handling below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The new builder keeps the old playlist's id and title. The end
							// message, end URL, reference id and encoding are copied across before
							// the tracks from the four arrays are added.
							playlistExpander = new Playlist.PlaylistBuilder(
									playlistToExpand.id,
									playlistToExpand.title);
							if (playlistExpander != null) {
								final String[] files = resources
										.getStringArray(filesResId);
								final String[] titles = resources
										.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								final Playlist.PlaylistBuilder expander = playlistExpander;
								expander.endMessage = playlistToExpand.endMessage;
								expander.endUrl = playlistToExpand.endUrl;
								expander.referenceId = playlistToExpand.referenceId;
								expander.encoding = playlistToExpand.encoding;
								playlistOuter = expander
										.addTracks(files,
												titles, descriptions,
												trackTypes).build();
							}
						}
					}

					// The builder's own cancel flag wins over a built result. Both failure paths
					// report the old playlist id.
					if (playlistExpander != null && playlistExpander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, oldPlaylistId);
					} else if (playlistOuter != null) {
						// Order on success: the status becomes EXPANDED, AudioService is told, the
						// broadcast also replaces currentPlaylist, and then the optional save
						// moves the status to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlistOuter);
						sendPlaylistExpanded(playlistOuter);
						if (saveAfterExpanding) {
							savePlaylist(playlistOuter, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds; a null playlist or filename ends as
				// ERROR_SAVING with an error broadcast.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
			}
		}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while
	 * onHandleIntent is still busy. The CANCEL intent still reaches super, is queued, and later
	 * does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(final Intent startIntent, final int flags,
			final int startId) {
		if (startIntent != null
				&& ACTION_CANCEL.equals(startIntent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				// The loader is stopped by setting its state field directly; the builder is
				// stopped through its cancel method.
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			// Asks the service to stop, which leads to onDestroy.
			stopSelf();
		}

		return super.onStartCommand(startIntent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so every send method can use it; all of them run from onHandleIntent, after
		// onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is still working is cancelled unless a save is in
		// progress; an unfinished expansion is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			// While SAVING, playlistLoader holds the save's loader set by savePlaylist, so that
			// loader is left alone.
			if (playlistLoader != null
					&& (playlistLoader.isPending()
							|| playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander
						.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Besides broadcasting, this stores the playlist in currentPlaylist, so later EXPAND and SAVE
	 * intents act on it. A null playlist sends nothing.
	 */
	private void sendPlaylistLoaded(final String filename, final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void sendPlaylistNotLoaded(final String filename) {

		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void sendPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void sendPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The filename and id extras are added only when non-null, so receivers can test for them with
	 * hasExtra.
	 */
	private void sendError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the worker thread, unlike apply; setStatus always passes the
	 * key "STATUS".
	 */
	private void saveStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences sharedPreferences = getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	// Assumes a filename that indicates the new playlist to load
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillis) {

		// The new loader replaces any earlier one, so onStartCommand and onDestroy cancel the
		// current load.
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlistInner = null;

		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of this
				// call.
				final long currentTimeMillis = System.currentTimeMillis();

				playlistLoader.load(this, filename);

				// Nothing more to do if the loader was cancelled or stopped
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					// Leave the status unchanged
				} else {
					final long ageMillis = currentTimeMillis
							- playlistLoader.timestamp;
					boolean timeIsFresh;
					// For example, with maxAgeMillis 86,400,000 and a file written 90,000,000 ms
					// before, the age exceeds the limit, so the status is STALE and null is
					// returned. A timestamp in the future (negative age) is stale too, and a max
					// age of 0 or less accepts any age.
					if (maxAgeMillis <= 0) {
						timeIsFresh = true;
					} else {
						timeIsFresh = ageMillis >= 0
								&& ageMillis <= maxAgeMillis;
					}
					if (!timeIsFresh) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is built only when the file is fresh, and FRESH is set
						// after it is built.
						playlistInner = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlistInner;
	}

	/**
	 * Wraps the playlist in a new loader stored in playlistLoader, so cancelling code can reach
	 * it. Success sets SAVED and broadcasts PLAYLIST_SAVED; an IOException or bad input sets
	 * ERROR_SAVING and broadcasts an error.
	 */
	private void savePlaylist(final Playlist playlistToSave,
			final String filename) {

		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Save the playlist to the given file
			playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendError(filename,
						null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}
}
