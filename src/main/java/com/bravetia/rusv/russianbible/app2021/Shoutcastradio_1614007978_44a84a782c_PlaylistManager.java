/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome to in-process listeners through local broadcasts. A load reads a named file, can
 * reject it as too old, and keeps the result in a static current playlist that later requests
 * share. An expand rebuilds that playlist with tracks taken from string-array resources, and a
 * save writes it to a file. Each step records a status both in a field and in private shared
 * preferences, so other components can check progress through the static helpers. Cancel requests
 * act as soon as they arrive, marking the active loader or builder cancelled and setting a flag
 * that queued work checks.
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

public class Shoutcastradio_1614007978_44a84a782c_PlaylistManager extends IntentService
{
	/**
	 * Actions, broadcasts and the preferences file name all build on this prefix; the preferences
	 * name is this prefix without its trailing dot.
	 */
	public static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007978_44a84a782c.PlaylistManager.";
	
	public static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
	
	public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * When true, and the filename is not empty, the expanded playlist is saved under
	 * EXTRA_FILENAME.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries the PlaylistStatus name, taken from the status field when the broadcast is built.
	 */
	public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
	
	public static final String BROADCAST_PREFIX = ACTION_PREFIX+"broadcast.";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX+"ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX+"PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX+"PLAYLIST_SAVED";
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives a single service instance; expand and save requests read it and
	 * expect an earlier load to have set it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Only ever set to true, so once a cancel arrives every command still queued for this instance
	 * sees it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public static final String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	public Shoutcastradio_1614007978_44a84a782c_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super(Shoutcastradio_1614007978_44a84a782c_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect at once instead of waiting behind queued work.
		if (intent != null)
		{
			String action = intent.getAction();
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
		// The cancel intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the loaded playlist, or null when the file is missing, unreadable, too old, or the
	 * loader was cancelled or failed; in those last two cases the status stays as the caller set
	 * it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			PlaylistStatus errorStatus;
			try
			{
				// With a positive maximum age, a playlist older than that
				// is treated as stale and not loaded.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed())
				{
					// Example: with the one-day default of 86400000 ms and a file stamped 25 hours
					// ago, age is 90000000, which exceeds the limit, so STALE is set and null
					// returned. A timestamp in the future gives a negative age and is also treated
					// as stale. A max age of 0 skips the check.
					long age = (now - loader.timestamp);
					if ((maxAgeMilliseconds > 0L) && ((age < 0L) || (age > maxAgeMilliseconds)))
					{
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				return playlist;
			}
			catch(FileNotFoundException e1)
			{
				// This catch must come before the IOException one because FileNotFoundException is
				// a subclass of it.
				errorStatus = PlaylistStatus.NOT_FOUND;
			}
			catch(IOException e2)
			{
				e2.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			
			setStatus(errorStatus);
		}
		return playlist;
	}
	
	/**
	 * Null or empty arguments and write failures both end at ERROR_SAVING with an error broadcast.
	 * Success sets SAVED and broadcasts the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field while the status is SAVING keeps onDestroy from
			// cancelling this write.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, playlists older than one day are rejected; createLoadIntent
				// passes 0 to turn this off.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					
					// The cancel flag may have been set by onStartCommand while the file was
					// loading, so it is checked after loadPlaylist returns.
					if ( cancelled || ((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// The audio service is told first; the playlist then becomes the
							// shared current playlist before listeners hear of it.
							AudioService.onPlaylistLoaded(playlist);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carried here explains the missing playlist, for example STALE
						// or NOT_FOUND.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding only works on a playlist already held from a load or an earlier
				// expand; without one, an error is broadcast with neither filename nor id.
				Playlist basePlaylist = currentPlaylist;
				String playlistId = null;
				Playlist playlist = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String savePlaylistFilename = null;
				boolean savePlaylist = false;
				
				if (basePlaylist != null)
				{
					playlistId = basePlaylist.id;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: a filename of "" blocks the save even when the flag is true. A
					// missing flag defaults to false.
					savePlaylist = ! "".equals(savePlaylistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
					return;
				}
				else if (basePlaylist != null)
				{
					Resources res = getResources();
					if (res != null)
					{
						// The builder keeps the base playlist's id and title, so the expanded
						// playlist replaces the base under the same id.
						expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
						if (expander != null)
						{
							// The four arrays come from the resource ids passed as extras and are
							// handed together to addTracks.
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							
							// Copy the attributes of the base playlist, then
							// add the tracks to get an expanded playlist:
							expander.description = basePlaylist.description;
							expander.creator = basePlaylist.creator;
							expander.imageUrl = basePlaylist.imageUrl;
							expander.uuid = basePlaylist.uuid;
							
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// The builder may have been cancelled from the main thread during addTracks, so
				// this check comes after the build.
				if ((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the current one, so a later SAVE request
						// writes the expanded version.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					if (savePlaylist)
					{
						// The save runs after the expanded broadcast, so listeners see
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the error.
						savePlaylist(playlist, savePlaylistFilename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand(), which sets the
				// cancelled flag seen by the commands still queued.
			}
		}
	}

	/**
	 * This must run before broadcastError, which reads the status field for the broadcast it
	 * sends.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	private void storeStatus(String argument, PlaylistStatus status)
	{
		// The file name is ACTION_CANCEL with its ".action.CANCEL" suffix cut off, which leaves
		// ACTION_PREFIX without the final dot. readStatus must derive the same name.
		SharedPreferences prefs = getSharedPreferences(ACTION_CANCEL.substring(0, ACTION_CANCEL.length() - ".action.CANCEL".length()), Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(argument, status.name());
				// commit writes synchronously, so a readStatus call made right after this sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Lets other components read the last recorded status without a service instance; it returns
	 * UNKNOWN when nothing has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(ACTION_CANCEL.substring(0, ACTION_CANCEL.length() - ".action.CANCEL".length()), Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The load intent this builds always accepts a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614007978_44a84a782c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// 0 disables the staleness check
		return intent;
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, while a running or pending load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			// A save in progress is not cancelled;
			// loading can be cancelled.
			if ((loader != null) && (loader.isRunning() || loader.isPending()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The builder is cancelled whatever the status is, as long as it is still running or
		// pending.
		if ((expander != null) && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status rather than the field, so they work from any component
	 * in the process.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Lets other code replace the shared playlist that expand and save requests use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
