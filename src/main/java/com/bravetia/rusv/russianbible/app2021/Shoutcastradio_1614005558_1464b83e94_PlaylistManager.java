/*
 * Runs playlist loading, expansion and saving as queued background work, reporting progress
 * through a status value saved in shared preferences and outcomes through local broadcasts.
 * onHandleIntent branches on the intent action. A load reads a file through a
 * Playlist.PlaylistLoader and checks its age. An expand builds a new playlist from the static
 * loadedPlaylist template plus string-array resources. A save writes loadedPlaylist out.
 * Cancelling happens in onStartCommand, which sets volatile flags that the worker checks between
 * steps. The static loadedPlaylist outlives any one service instance, and the static status
 * readers let other components query progress without a running service.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each queued intent is handled one at a time on the IntentService worker thread, so the load,
 * expand and save branches never overlap within one instance.
 */
public class Shoutcastradio_1614005558_1464b83e94_PlaylistManager extends IntentService
{
	//
	// Fields
	//

	private static final String ACTION_LOAD =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94.PlaylistManager.action.CANCEL";

	/**
	 * Also reused as the file-path extra on outgoing broadcasts, so receivers read it with this
	 * same key.
	 */
	private static final String EXTRA_FILENAME =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
		"com.bravetia.rusv.russianbible.app2021." +
			"PlaylistManager.extra.STATUS";

	/**
	 * Broadcast actions sent through the local broadcast manager; receivers must register locally
	 * to see them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94." +
			"PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94." +
			"PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94." +
			"PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94." +
			"PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94." +
			"PlaylistManager.broadcast.ERROR";

	/**
	 * Serves both as the shared-preferences file name holding the status and as the base of
	 * getPrefix().
	 */
	private static final String prefsName =
		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005558_1464b83e94." +
			"PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	// Provides access to local broadcast register, used to send local
	// notifications.
	private android.support.v4.content.LocalBroadcastManager
		broadcastManager;

	/**
	 * Reused by both loading and saving; volatile because onStartCommand and onDestroy set its
	 * state from a different thread than the worker.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Static so the playlist survives the service being destroyed between intents; the loaded and
	 * expanded broadcasts replace it.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Once set by a cancel, it stays true for the rest of this instance's life, so later load or
	 * expand intents in the same instance take their cancelled paths.
	 */
	private volatile boolean cancelled = false;

	/**
	 * In-memory copy of the persisted status; broadcasts read their status name from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//
	// PUBLIC STATIC METHODS
	//

	public static String getPrefix() { return prefsName + '.'; }

	static Playlist getLoadedPlaylist() { return loadedPlaylist; }
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	/**
	 * Reads the persisted value rather than a live instance, so it answers even when no service is
	 * running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Passes a max age of 0, which makes loadPlaylist skip the staleness check entirely.
	 */
	static Intent createLoadIntent(Context context, String filePath)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
			Shoutcastradio_1614005558_1464b83e94_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filePath);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when no status was ever saved; a stored name that matches no PlaylistStatus
	 * constant would make valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs =
			context.getSharedPreferences(prefsName, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS))
		{
			String propertyText = prefs.getString(PREF_KEY_STATUS,
				PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(propertyText);
		}

		return result;
	}

	//
	// CONSTRUCTORS
	//

	public Shoutcastradio_1614005558_1464b83e94_PlaylistManager()
	{
		// The name labels the worker thread.
		super("Shoutcastradio_1614005558_1464b83e94_PlaylistManager");
	}

	//
	// API FOR THE SERVICE CLASS
	//

	@Override
	public void onCreate()
	{
		// The broadcast manager must exist before any intent is handled, because every branch of
		// onHandleIntent can broadcast.
		super.onCreate();

		// Retrieve broadcast manager
		broadcastManager = android.support.v4.content
			.LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy()
	{
		// The loader is skipped while saving, so the loader that savePlaylist created is not
		// marked cancelled during a write.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	// Will be called asynchronously by Android
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// Load
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filePath = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (86,400,000 ms) applies only when the extra is absent.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					24 * 60 * 60 * 1000/*1 day*/);
				if (filePath == null || "".equals(filePath))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filePath, null);
					return;
				}

				// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING as a side effect; a
				// playlist is returned only in the FRESH case.
				Playlist playlist = loadPlaylist(filePath, maxAgeMillis);

				// Cancelled?
				if (cancelled || loader != null && loader.isCancelled() ||
					expander != null && expander.isCancelled())
				{
					// Overrides whatever status loadPlaylist left, even FRESH, so a cancel raced
					// against a finished load still reports as cancelled.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filePath, null);
					return;
				}

				// Broadcast result
				if (playlist != null)
				{
					// broadcastPlaylistLoaded also stores the playlist as loadedPlaylist before
					// sending.
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(filePath, playlist);
				}
				else
				{
					// The broadcast carries the status loadPlaylist left, e.g. STALE for an old
					// file. It is still LOADING when the loader itself reported cancelled or
					// failed.
					broadcastPlaylistNotLoaded(filePath);
				}
			}
			// Expand
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Get template playlist
				Playlist template = loadedPlaylist;
				// The template is copied into a local so a later change to the static field can't
				// alter this expansion midway.
				if (template == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String templatePlaylistId = template.id;

				// Parse other params
				Playlist playlist = null;
				// A missing extra yields id 0, and Resources.getStringArray(0) throws
				// NotFoundException, so callers must supply all four ids.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveAs = intent.getStringExtra(EXTRA_FILENAME);
				// An empty target path disables saving. A null path still honours the flag, and
				// savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(saveAs) ? false :
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Cancelled?
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, template.id);
					return;
				}
				else if (template != null)
				{
					Resources r = getResources();
					if (r != null)
					{
						// Stored in the field rather than a local so onStartCommand and onDestroy
						// can cancel it while tracks are being added.
						expander = new Playlist.PlaylistBuilder(template.id,
                            template.title);
						if (expander != null) {
		                    String[] urls = r.getStringArray(filesResId);
		                    String[] titles = r.getStringArray(titlesResId);
		                    String[] descriptions = r.getStringArray(descriptionsResId);
		                    String[] trackTypes = r.getStringArray(trackTypesResId);
		                    // Copies the template's metadata so the expanded playlist keeps the
		                    // same creator, info, annotation and image.
		                    expander.creator = template.creator;
			                expander.info = template.info;
			                expander.annotation = template.annotation;
			                expander.image = template.image;
			                playlist = expander.addTracks(urls, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancelled?
				if (expander != null && expander.isCancelled())
				{
					// Checked after building because a cancel from another thread may arrive
					// during addTracks or build.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, templatePlaylistId);
					return;
				}

				// Broadcast result
				if (playlist != null)
				{
					// EXPANDED is set before notifying AudioService and broadcasting, so a
					// receiver reading the status sees the finished state.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);

					broadcastPlaylistExpanded(templatePlaylistId, playlist);

					if (saveAfterExpanding)
					{
						// Runs on the same worker thread after the broadcast and moves status on
						// to SAVING and then SAVED or ERROR_SAVING.
						savePlaylist(playlist, saveAs);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, templatePlaylistId);
				}
			}
			// Save
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Get playlist to save and filename
				String filePath = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is currently static; if none was loaded, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, filePath);
			}
			// Cancel
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is done in onStartCommand()
			}
		}
	}

	/**
	 * Services receive onStartCommand on the main thread before the intent is queued, so a cancel
	 * reaches a busy worker at once. The cancel intent is still queued by the super call and
	 * reaches onHandleIntent as a no-op.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Utility routines
	//
	/////////////////////////////////////////////////////////////////////////////

	private Playlist loadPlaylist(String filePath, long maxAgeMillis)
	{
		// Returns null when the loader is cancelled or failed, the file is stale, or an exception
		// occurs. Only the FRESH path yields a playlist.
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			PlaylistStatus newStatus = null;

			try
			{
				// Taken before loading, so the age is measured from when the load began.
				long now = System.currentTimeMillis();
				loader.load(this, filePath);

				// A cancelled or failed loader leaves the status at LOADING, since neither branch
				// sets it.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					// Check that we have a playlist and that it's not obsolete
					if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {
						result = loader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException fnfe)
			{
				newStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();

				newStatus = PlaylistStatus.ERROR_LOADING;
			}

			// Exceptions only record the new status here; that status is written after the try
			// block.
			if (newStatus != null) setStatus(newStatus);
		}

		return result;
	}

	private void savePlaylist(Playlist save, String filePath)
	{
		if (save == null || filePath == null || "".equals(filePath))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePath, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces the loader field with one wrapping the playlist, so the cancel paths now target
		// this save.
		loader = new Playlist.PlaylistLoader(save);
		if (loader == null) return;

		try
		{
			loader.save(this, filePath);

			setStatus(PlaylistStatus.SAVED);

			// Broadcast completion
			broadcastPlaylistSaved(filePath);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePath, null);
		}
	}

	/**
	 * Writes both the field and preferences, so broadcasts and the static readers agree.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(PREF_KEY_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus s)
	{
		// Save playlist status
		SharedPreferences prefs =
			getSharedPreferences(prefsName, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, s.name());
				// commit writes synchronously on the worker thread, so the status is persisted
				// before any following broadcast goes out.
				prefsEditor.commit();
			}
		}
	}

	//
	// BROADCASTING
	//

	private void broadcastPlaylistLoaded(String filePath, Playlist playlist)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so receivers calling getLoadedPlaylist get this playlist.
		setLoadedPlaylist(playlist);
		broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
		broadcastIntent.putExtra(Shoutcastradio_1614005558_1464b83e94_PlaylistManager.EXTRA_PLAYLIST_ID,
			playlist.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void broadcastPlaylistNotLoaded(String filePath)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Lets receivers tell why nothing loaded, e.g. NOT_FOUND versus STALE.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void broadcastPlaylistExpanded(String playlistId, Playlist playlist)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The new expanded playlist replaces the template as loadedPlaylist, so a later save
		// writes the expanded version.
		setLoadedPlaylist(playlist);
		broadcastIntent.putExtra(Shoutcastradio_1614005558_1464b83e94_PlaylistManager.EXTRA_PLAYLIST_ID,
			playlist.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	private void broadcastPlaylistSaved(String filePath)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	/**
	 * The file path and playlist id are attached only when non-null; the status name is always
	 * attached, taken from the current field.
	 */
	private void broadcastError(String filePath, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filePath != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filePath);
		if (playlistId != null)
			   broadcastIntent.putExtra(Shoutcastradio_1614005558_1464b83e94_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
