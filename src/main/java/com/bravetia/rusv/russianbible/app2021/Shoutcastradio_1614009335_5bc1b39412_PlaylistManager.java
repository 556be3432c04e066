/*
 * Loads, expands and saves a playlist on the background worker thread of an IntentService, and
 * reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus both in a
 * volatile field and in shared preferences, so the static is… helpers can answer from any context.
 * Work intents run one at a time through onHandleIntent, while cancel intents are caught in
 * onStartCommand on the main thread, which flags the loader and expander that the worker polls.
 * The last loaded or expanded playlist lives in a static field, and expanding needs it to be set
 * first by a load or setCurrentPlaylist.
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

public class Shoutcastradio_1614009335_5bc1b39412_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";
	/**
	 * Shared-preferences file that holds only the STATUS key.
	 */
	private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009335_5bc1b39412.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	/**
	 * Broadcast actions sit under the action prefix, so receivers match getActionPrefix() +
	 * "broadcast." + the event name.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	/**
	 * 86,400,000 ms, the age limit used when a load intent carries no max-age extra.
	 */
	private static final long MILLISECS_PER_DAY = 24L * 60 * 60 * 1000;

	private static final String STATUS = "STATUS";
	
	/**
	 * Static so it outlives each service instance, since the IntentService stops itself once its
	 * queue drains.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
		
	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 fails the maxAgeMillis > 0 test in loadPlaylist, so a saved file of any age
	 * is accepted.
	 */
	static Intent createLoadIntent(Context ctx, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1614009335_5bc1b39412_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		long maxAgeMillis = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
		return intent;
	}
	
	/**
	 * Reads the persisted status, so it reflects the last setStatus call even when the service is
	 * not running.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Shoutcastradio_1614009335_5bc1b39412_PlaylistManager() {
		super("Shoutcastradio_1614009335_5bc1b39412_PlaylistManager");
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	
	@Override
	public void onDestroy() {
		// A loader used for saving is left alone here, so this path does not interrupt a write.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Status is stored before the file name is checked, so readers see LOADING at
				// once.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);;
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist newPlaylist = loadPlaylist(fileName, maxAgeMillis);

				// Checked before the null result because a cancelled loader also makes
				// loadPlaylist return null; this way receivers get ERROR with CANCELLED_LOADING
				// rather than NOT_LOADED.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || 
								 (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// A null result without cancellation covers STALE, NOT_FOUND and ERROR_LOADING,
				// and the status extra tells which; a load the loader marks failed returns null
				// without a new status, so it still reads LOADING.
				if (newPlaylist == null) {
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bcastIntent.putExtra(EXTRA_STATUS, status.name());
					bcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(bcastIntent);
					return;
				} 
				if (newPlaylist != null) {
					// AudioService is told while currentPlaylist still holds the previous
					// playlist, and the field switches just before the broadcast; status stays
					// FRESH as set in loadPlaylist.
					AudioService.onPlaylistLoaded(newPlaylist);
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist;
					bcastIntent.putExtra(EXTRA_FILENAME, fileName);
					bcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(bcastIntent);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				Playlist oldPlaylist = currentPlaylist;
				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String oldPlaylistId = oldPlaylist.id;
				// Each id defaults to 0 when absent, so callers must supply all four string-array
				// resources for getStringArray below to find them.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs both the flag and a file name that is not empty; a null name passes
				// this test, and savePlaylist then reports ERROR_SAVING.
				boolean savePlaylistAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						// The builder reuses the old id and title, so the expanded playlist keeps
						// the same id, and the remaining metadata is copied below.
						playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.title);

						if (playlistExpander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							playlistExpander.description = oldPlaylist.description;
							playlistExpander.imageUrl = oldPlaylist.imageUrl;
							playlistExpander.author = oldPlaylist.author;
							playlistExpander.language = oldPlaylist.language;

							newPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// The expander can be cancelled from the main thread while tracks are added, and
				// this is checked before the null test so that it is reported as
				// CANCELLED_EXPANDING.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
				}
				if (newPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
					return;
					
				} 
				setStatus(PlaylistStatus.EXPANDED);
				// This is called with the new playlist before currentPlaylist is switched to it.
				AudioService.onPlaylistExpanded(newPlaylist);
				if (newPlaylist != null) {
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist;
					bcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(bcastIntent);
				}
				// Runs after the expanded broadcast, so status moves from EXPANDED to SAVING and
				// then to SAVED or ERROR_SAVING.
				if (savePlaylistAfterExpanding) {
					savePlaylist(newPlaylist, fileName);
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds when this intent reaches the worker, which
				// may be the result of an earlier load or expand.
				savePlaylist(currentPlaylist, fileName);
			} 
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent takes intents in
			// order, and a queued cancel would only run after the work it means to stop.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any running loader or
				// expander again.
				stopSelf();
			}
		}
		// The superclass still queues the cancel intent, and onHandleIntent then does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A missing playlist or file name ends as ERROR_SAVING with an error broadcast and no
		// write.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the shared loader with one wrapping this playlist, so a cancel intent reaches
		// the saving loader too, while onDestroy skips it whenever status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Returns a playlist only if the load ran to completion without cancel or failure and lies
	 * within the age limit, and sets FRESH, STALE, NOT_FOUND or ERROR_LOADING along the way.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
	
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return null;
		}
		Playlist newPlaylist = null;
		try {
			// The time is taken before loading, so the time spent reading the file does not count
			// toward the age.
			long now = System.currentTimeMillis();
			playlistLoader.load(this, fileName);

			if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
				return null;
			}

			// With a limit of 86,400,000 and a timestamp 25 hours old, the age is 90,000,000,
			// which exceeds the limit, so the result is STALE; a timestamp in the future gives a
			// negative age and is rejected the same way.
			long oldAge = now - playlistLoader.timestamp;
			// If the loaded playlist is too old, don't load it:
			if (maxAgeMillis > 0 && (oldAge < 0 || oldAge > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			newPlaylist = playlistLoader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);

		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return newPlaylist;
	}
	
	/**
	 * The field feeds the status extra of broadcasts in this instance, while the persisted copy
	 * serves readStatus callers elsewhere.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, status);
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status name so receivers can tell which step failed or was
		// cancelled.
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			bcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(bcastIntent);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(bcastIntent);
	}

	//////////////// Statuses ////////////////
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		// UNKNOWN is returned when nothing has been stored yet; a stored string that is not a
		// constant name makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			String statusStr = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}
	

	private void putStatus(String statusKey, PlaylistStatus newStatus) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, newStatus.name());
				// commit writes synchronously, so the new status is stored before the worker goes
				// on to its next step.
				editor.commit();
			}
		}
	}

} // end class
