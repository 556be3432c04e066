/*
 * Runs playlist work on the IntentService worker thread, one request at a time: loading a saved
 * playlist from a file, rebuilding the current playlist from string-array resources, and saving
 * it. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so static helpers like isExpanding can answer from any component without a
 * service instance. Results go out as local broadcasts carrying the status, filename or playlist
 * id. The loaded or expanded playlist is kept in the static currentPlaylist, where later EXPAND
 * and SAVE requests read it. Cancellation arrives through onStartCommand on the main thread and
 * reaches the running work through the volatile loader, expander and cancelled fields.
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

public class Shoutcastradio_1614009474_d150e2b044_PlaylistManager extends IntentService {

	private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager";

	/**
	 * Shared by every instance and by the static accessors; LOAD and EXPAND replace it only after
	 * success, and EXPAND and SAVE both read it as their input.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the not-loaded
	 * broadcast send its name, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; holds the loader of the most recent load or save.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;

	/**
	 * Set only by a CANCEL intent; LOAD checks it after loading, EXPAND before building.
	 */
	private volatile boolean cancelled;

	private static class ACTION {

		static final String PREFIX = getActionPrefix();
		static final String LOAD = PREFIX + "action.LOAD";
		static final String EXPAND = PREFIX + "action.EXPAND";
		static final String SAVE = PREFIX + "action.SAVE";
		static final String CANCEL = PREFIX + "action.CANCEL";

	}

	private static class BROADCAST {

		/**
		 * Broadcast actions add "broadcast." to the action prefix, so they never equal the ACTION
		 * strings that start the service.
		 */
		static final String PREFIX = getActionPrefix() + "broadcast.";
		static final String PLAYLIST_LOADED = PREFIX + "PLAYLIST_LOADED";
		static final String PLAYLIST_NOT_LOADED = PREFIX + "PLAYLIST_NOT_LOADED";
		static final String PLAYLIST_EXPANDED = PREFIX + "PLAYLIST_EXPANDED";
		static final String PLAYLIST_SAVED = PREFIX + "PLAYLIST_SAVED";
		static final String ERROR = PREFIX + "ERROR";

	}

	private static class EXTRA {

		// Extras use a shorter prefix than actions and broadcasts
		static final String PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";
		static final String FILENAME = PREFIX + "extra.FILENAME";
		static final String MAX_AGE_MILLISECS = PREFIX + "extra.MAX_AGE_MILLISECS";
		static final String STATUS = PREFIX + "extra.STATUS";
		static final String PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
		static final String FILES_RES_ID = PREFIX + "extra.FILES_RES_ID";
		static final String TITLES_RES_ID = PREFIX + "extra.TITLES_RES_ID";
		static final String DESCRIPTIONS_RES_ID = PREFIX + "extra.DESCRIPTIONS_RES_ID";
		static final String TRACK_TYPES_RES_ID = PREFIX + "extra.TRACK_TYPES_RES_ID";
		static final String SAVE_AFTER_EXPANDING = PREFIX + "extra.SAVE_AFTER_EXPANDING";

	}

	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1614009474_d150e2b044_PlaylistManager() {

		super("Shoutcastradio_1614009474_d150e2b044_PlaylistManager");

	}

	public static String getActionPrefix() {

		return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009474_d150e2b044.PlaylistManager.";

	}

	/**
	 * These checks read the persisted status rather than the field, so they work from outside the
	 * service and reflect the last status committed by any instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {

		final PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

	}

	static boolean isSavingOrExpanding(ContextWrapper context) {

		final PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

	}

	static boolean isExpanding(ContextWrapper context) {

		final PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.EXPANDING;

	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;

	}

	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {

		currentPlaylist = newCurrentPlaylist;

	}

	/**
	 * Falls back to UNKNOWN when the key was never written; a stored value is turned back into the
	 * enum by its name, matching writeStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
			readStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return readStatus;

	}

	/**
	 * A max age of zero switches off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		final Intent intent = new Intent(ACTION.LOAD, null, context, Shoutcastradio_1614009474_d150e2b044_PlaylistManager.class);
		intent.putExtra(EXTRA.FILENAME, filename);
		intent.putExtra(EXTRA.MAX_AGE_MILLISECS, (long) 0);

		return intent;

	}

	/**
	 * Keeps the field and the preferences in step; commit writes synchronously, so a readStatus
	 * call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {

		status = newStatus;
		writeStatus("STATUS", newStatus);

	}

	private void writeStatus(String key, PlaylistStatus value) {

		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}

	}

	@Override
	public void onCreate() {

		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {

		// A loader that is saving is left alone so the write can finish; a pending or running load
		// is marked cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Playlist playlist;

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION.LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA.FILENAME);
				// The one-day default of 86,400,000 ms applies only when the extra is absent;
				// createLoadIntent always sends 0.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA.MAX_AGE_MILLISECS, (long) 24 * 60 * 60
						* 1000);
				if (filename == null || "".equals(filename)) {
					playlist = null;
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked after the load returns and takes precedence, so a
					// playlist loaded meanwhile is not delivered.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// AudioService is told before currentPlaylist is replaced and the
							// broadcast is sent.
							AudioService.onPlaylistLoaded(playlist);
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST.PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA.FILENAME, filename);
							broadcast.putExtra(EXTRA.PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// Reached when loadPlaylist returned null without cancellation; the status
						// it set, such as STALE, NOT_FOUND or ERROR_LOADING, tells receivers why.
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST.PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA.STATUS, status.name());
						broadcast.putExtra(EXTRA.FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION.EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the current playlist; without one it fails at once with
				// ERROR_EXPANDING and no id.
				final Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist != null) {
					final String oldPlaylistId = oldPlaylist.id;
					// Each of the four ids must name a string array resource; 0 is the value when
					// the extra is missing.
					final int filesXmlId = intent.getIntExtra(EXTRA.FILES_RES_ID, 0);
					final int titlesXmlId = intent.getIntExtra(EXTRA.TITLES_RES_ID, 0);
					final int descriptionsXmlId = intent.getIntExtra(EXTRA.DESCRIPTIONS_RES_ID, 0);
					final int trackTypesXmlId = intent.getIntExtra(EXTRA.TRACK_TYPES_RES_ID, 0);
					final String expandedFilename = intent.getStringExtra(EXTRA.FILENAME);
					// Saving needs the flag and a non-empty filename; a null filename passes this
					// test, but savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(expandedFilename)
							&& intent.getBooleanExtra(EXTRA.SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else if (oldPlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The new builder keeps the old id and title, and the next lines copy
							// description, author, artwork and category, while tracks are added
							// from the four resource arrays.
							playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);
							if (playlistExpander != null) {
								final String[] files = res.getStringArray(filesXmlId);
								final String[] titles = res.getStringArray(titlesXmlId);
								final String[] descriptions = res.getStringArray(descriptionsXmlId);
								final String[] trackTypes = res.getStringArray(trackTypesXmlId);
								playlistExpander.description = oldPlaylist.description;
								playlistExpander.author = oldPlaylist.author;
								playlistExpander.artwork = oldPlaylist.artwork;
								playlistExpander.category = oldPlaylist.category;
                                Playlist.PlaylistBuilder playlistBuilder = playlistExpander.addTracks(files, titles, descriptions, trackTypes);
								playlist = playlistBuilder.build();
							} else
								playlist = null;
						} else
							playlist = null;
					} else
						playlist = null;
					// A cancel that lands during the build is seen through the expander's own flag
					// and reported with the old playlist id.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the new playlist before currentPlaylist is
						// replaced.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST.PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA.PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Saving runs after the expanded broadcast, so receivers get
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
						if (saveAfterExpanding)
							savePlaylist(playlist, expandedFilename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION.SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA.FILENAME);
				// Saves whatever currentPlaylist holds; if it is null or the filename is null or
				// empty, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION.CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}

	}

	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field lets onDestroy see this loader, and it skips cancelling while
			// status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}

	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {

		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				final long startTime = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					// Age is measured from just before the load. With the one-day limit, a file
					// written 90,000,000 ms earlier is STALE and no playlist is returned; a
					// timestamp after startTime gives a negative age and also counts as STALE.
					final long age = startTime - playlistLoader.timestamp;
					if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is an expected case, so it is recorded without a stack trace,
				// unlike other I/O failures.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;

	}

	private void broadcastPlaylistSaved(String filename) {

		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST.PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA.FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);

	}

	/**
	 * Both identifiers are optional extras; the status extra carries the reason, so callers set
	 * the error status first.
	 */
	private void broadcastError(String filename, String oldPlaylistId) {

		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST.ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA.STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA.FILENAME, filename);
		if (oldPlaylistId != null)
			broadcast.putExtra(EXTRA.PLAYLIST_ID, oldPlaylistId);
		broadcastManager.sendBroadcast(broadcast);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread even while onHandleIntent is busy, so a
			// cancel reaches the current load or expansion instead of waiting in the queue; super
			// still queues the CANCEL intent, which onHandleIntent ignores.
			if (ACTION.CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf ends the service, and onDestroy then cancels whatever loader or
				// expander is still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);

	}
}
