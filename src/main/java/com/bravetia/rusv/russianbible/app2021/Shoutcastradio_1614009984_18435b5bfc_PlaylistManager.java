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
 * This service loads, expands and saves playlists on a worker thread.
 * It keeps the most recent shared playlist so that different classes
 * can read it, and stores the status of the last operation in shared
 * preferences.
 */
public class Shoutcastradio_1614009984_18435b5bfc_PlaylistManager extends IntentService
{
	// Status
	private volatile PlaylistStatus status       = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by CANCEL and read on the worker thread, so it is volatile. Nothing
	 * resets it, so once a CANCEL arrives it stays true for the life of this service instance.
	 */
	private volatile boolean        cancelled;

	// Loaders
	private volatile Playlist.PlaylistLoader  loader;
	/**
	 * Written on the worker thread and cancelled from the main thread in onStartCommand and
	 * onDestroy, so it is volatile.
	 */
	private volatile Playlist.PlaylistBuilder expander;

	// Broadcaster to receivers in this app
	private LocalBroadcastManager broadcastManager;

	// Most recent shared playlist
	private static Playlist sharedPlaylist;

	// Prefix of the intent extra names
	private static final String EXTRA_PREFIX =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";

	/** LOAD intent. Tells the service to load a playlist file.
	 *  Extras: FILENAME, MAX_AGE_MILLISECS */
	public static final String ACTION_LOAD   =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.LOAD";

	/** EXPAND intent. Tells the service to expand the shared playlist.
	 *  Extras: FILENAME, FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID,
	 *          TRACK_TYPES_RES_ID, SAVE_AFTER_EXPANDING */
	public static final String ACTION_EXPAND =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.EXPAND";

	/** SAVE intent. Save the most recent shared playlist
	 *  to the given file.
	 *  Extra: FILENAME */
	public static final String ACTION_SAVE   =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.SAVE"  ;

	/** CANCEL intent. Tells the service to cancel a LOAD/EXPAND/SAVE. */
	public static final String ACTION_CANCEL =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.action.CANCEL";

	/** Playlist file name */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/** Files string resource array id */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	/** Titles string resource array id */
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	/** Descriptions string resource array id */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "DESCRIPTIONS_RES_ID"     ;
	/** Track types string resource array id */
	public static final String EXTRA_TRACK_TYPES_RES_ID  =
			EXTRA_PREFIX + "TRACK_TYPES_RES_ID"      ;
	/** Max age of a playlist in milliseconds
	 *  (if 0 then don't care how old) */
	public static final String EXTRA_MAX_AGE_MILLISECS   =
			EXTRA_PREFIX + "MAX_AGE_MILLISECS"       ;
	/** true: save playlist after expanding */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING"    ;

	/** Playlist loaded broadcast intent.
	 *  Extras: FILENAME, PLAYLIST_ID. */
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_LOADED" ;
	/** Playlist not loaded broadcast intent.
	 *  Extras: STATUS, FILENAME. */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" ;
	/** Playlist expanded broadcast intent.
	 *  Extras: PLAYLIST_ID. */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_EXPANDED" ;
	/** Playlist saved broadcast intent.
	 *  Extras: FILENAME. */
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.PLAYLIST_SAVED"  ;
	/** PlaylistManager error broadcast intent.
	 *  Extras: STATUS, FILENAME or PLAYLIST_ID. */
	public static final String BROADCAST_ERROR =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.broadcast.ERROR"             ;

	/** Status intent extra.
	 *  Values: PlaylistStatus enums. */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS"     ;
	/** Playlist ID intent extra. */
	public static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "PLAYLIST_ID"    ;

	/** Status shared preferences key.
	 *  Values: PlaylistStatus enums. */
	public static final String KEY_STATUS = "STATUS";

	/** Name of the shared preferences file */
	private static final String PREFERENCES_NAME =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager";

	/** Gets the prefix of this service's names */
	public static String getPrefix()
	{
		return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009984_18435b5bfc.PlaylistManager.";
	}

	/** @return the most recent shared playlist */
	static Playlist getSharedPlaylist()
	{
		// Static, so it outlives a single service instance. It is the only way another class gets
		// the playlist whose id a LOADED or EXPANDED broadcast carries.
		return sharedPlaylist;
	}

	/** Sets the most recent shared playlist */
	static void setSharedPlaylist(Playlist playlist)
	{
		sharedPlaylist = playlist;
	}

	//------
	// Constructor
	//------

	public Shoutcastradio_1614009984_18435b5bfc_PlaylistManager()
	{
		// The name is used for the IntentService worker thread.
		super(Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.class.getSimpleName());
	}

	/** @return an intent for loading a playlist file */
	static Intent createLoadIntent(Context context, String fileName)
	{
		// The data field is null.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1614009984_18435b5bfc_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// 0 means any age is accepted. This overrides the one-day default that onHandleIntent uses
		// when the extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	//------
	// IntentService overrides
	//------

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Get the local broadcaster for the components of this app.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader field is also used for saving. A loader is not marked cancelled while the status
	 * is SAVING, so an unfinished write is not interrupted.
	 */
	@Override
	public void onDestroy()
	{
		// Don't cancel while a playlist is being saved.
		if ((status != PlaylistStatus.SAVING) &&
		        (loader != null) &&
		        (loader.isPending() || loader.isRunning()))
		{
			// Cancel the loader
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) &&
		        (expander.isPending() || expander.isRunning()))
		{
			// Cancel the expander
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the main thread while the worker may be busy, so CANCEL takes effect at once instead
	 * of waiting behind queued intents.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Tell the service to cancel a LOAD/EXPAND/SAVE.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					// Cancel the loader
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					// Cancel the expander
					expander.cancel();
				}
				// stopSelf() without a start id stops the service even if other intents are still
				// queued. onDestroy then cancels whatever is still pending.
				stopSelf();
			}
		}

		// CANCEL is still queued by super, and onHandleIntent ignores it when it comes up.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles the LOAD, EXPAND and SAVE intents on the worker thread.
	 * CANCEL intents are handled in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String fileName =
						intent.getStringExtra( EXTRA_FILENAME);
				// The default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist playlist = null;

				// If no file name was given, do not load a playlist
				if ((fileName != null) && !"".equals(fileName))
				{
					playlist = loadPlaylist(fileName, maxAgeMillisecs);
				}
				else
				{
					// A null or empty file name fails at once without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// If it was cancelled, discard the result
				if (cancelled ||
				        ((loader   != null) &&
				         loader.isCancelled()) ||
				        ((expander != null) &&
				         expander.isCancelled()))
				{
					// Checked after loadPlaylist returns, so a finished load is still discarded if
					// a cancel arrived meanwhile.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// Broadcast the playlist loading success or failure
				if (playlist != null)
				{
					if (playlist != null)
					{
						AudioService.onPlaylistLoaded(playlist);
						// The shared playlist is stored before the broadcast is sent, so receivers
						// can read it through getSharedPlaylist.
						final Intent newIntent =
								new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						newIntent.addCategory(
								Intent.CATEGORY_DEFAULT);

						// Store the latest shared playlist
						setSharedPlaylist(playlist);

						newIntent.putExtra( EXTRA_FILENAME, fileName);
						newIntent.putExtra(
								EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(newIntent);
					}
				}
				else
				{
					// The playlist could not be loaded
					final Intent newIntent =
							new Intent();
					newIntent.setAction(
							BROADCAST_PLAYLIST_NOT_LOADED);
					newIntent.addCategory(
							Intent.CATEGORY_DEFAULT);
					// The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
					// If the loader reported an error without throwing, it is still LOADING.
					newIntent.putExtra( EXTRA_STATUS,
							status.name());
					newIntent.putExtra( EXTRA_FILENAME,
							fileName);
					broadcastManager.sendBroadcast(newIntent);
				}
			}
			// EXPAND INTENT
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = getSharedPlaylist();

				if (playlist != null)
				{
					Playlist expandedPlaylist = null;

					final String playlistId = playlist.id;

					// A missing id defaults to 0, and Resources.getStringArray throws for id 0.
					// All four ids must therefore be supplied.
					final int filesResId =
							intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
							intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
							intent.getIntExtra(
									EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId =
							intent.getIntExtra(
									EXTRA_TRACK_TYPES_RES_ID, 0);

					final String fileName =
							intent.getStringExtra( EXTRA_FILENAME);

					// A null file name passes this test, so alwaysSave can be true without a name.
					// savePlaylist then reports ERROR_SAVING.
					final boolean alwaysSave = !"".equals(fileName) &&
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// An EXPAND that runs after any CANCEL in this instance fails here, because
					// cancelled is never reset.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander =
									new Playlist.PlaylistBuilder(
											playlist.id, playlist.title);
							if (expander != null)
							{

								// Read the expansions
								final String[] expansionFileNames =
										resources.getStringArray(filesResId);
								final String[] expansionTitles =
										resources.getStringArray(titlesResId);
								final String[] expansionDescriptions =
										resources.getStringArray(
												descriptionsResId);
								final String[] expansionTrackTypes =
										resources.getStringArray(trackTypesResId);

								// Carry over the properties of the old playlist
								expander.title = playlist.title;
								expander.creationInfo = playlist.creationInfo;
								expander.createdMillisecs = playlist.createdMillisecs;
								expander.flags = playlist.flags;

								// Expand
								final Playlist.PlaylistBuilder newExpander =
										expander.addTracks(expansionFileNames,
												expansionTitles,
												expansionDescriptions, expansionTrackTypes);

								// Get the expanded playlist
								expandedPlaylist =
										newExpander.build();
							}
						}
					}
					// The expander can be cancelled from the main thread while addTracks or build
					// runs. Its result is thrown away even if it was built.
					if ((expander != null) && expander.isCancelled())
					{
						// The expanding was cancelled. Discard the playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null)
					{

						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null)
						{

							final Intent newIntent =
									new Intent();

							newIntent.setAction(
									BROADCAST_PLAYLIST_EXPANDED);
							newIntent.addCategory(
									Intent.CATEGORY_DEFAULT);

							// Store the latest shared playlist
							setSharedPlaylist(expandedPlaylist);

							newIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcastManager.sendBroadcast(newIntent);
						}

						// Save the playlist with its expansions?
						if (alwaysSave)
						{
							// Saving replaces the EXPANDED status with SAVING, then SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, fileName);
						}
					}
					else
					{
						// The playlist could not be expanded
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// There is no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// SAVE INTENT
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = getSharedPlaylist();

				final String fileName =
						intent.getStringExtra( EXTRA_FILENAME);

				// A null shared playlist or a missing file name ends in ERROR_SAVING plus an error
				// broadcast.
				savePlaylist(playlist, fileName);
			}
			// CANCEL INTENT
			else if (ACTION_CANCEL.equals(action))
			{
				// Done in onStartCommand instead
			}
		}
	}

	//------
	// PlaylistManager
	//------

	/** Loads a playlist file.
	 *  @param fileName
	 *  @param maxAgeMillisecs playlist files must be no more than this old
	 *         if maxAgeMillisecs is greater than 0.
	 *  @return the playlist, or null if not loaded */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		// Stored in the field so a CANCEL on the main thread can mark this loader cancelled.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			PlaylistStatus newStatus;
			try
			{
				// Time before loading, used to work out the playlist's age
				long filesLoadedMillisecs = System.currentTimeMillis();
				loader.load(this, fileName);
				if (!loader.isCancelled() && !loader.isFailed())
				{
					// If the playlist is too old then do not use it
					final long ageMillisecs = filesLoadedMillisecs - loader.timestamp;

					// A playlist dated after the load started has a negative age and counts as
					// stale. Example: with a limit of 86,400,000 ms, a playlist created 90,000,000
					// ms before loading is stale.
					if ((maxAgeMillisecs > 0) &&
					        ((ageMillisecs < 0) ||
					         (ageMillisecs > maxAgeMillisecs)))
					{
						setStatus(PlaylistStatus.STALE);
						// Returns null, and the caller broadcasts NOT_LOADED with status STALE.
						return playlist;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				// A cancelled or failed load returns null here and leaves the status as LOADING.
				return playlist;
			}
			catch (FileNotFoundException e)
			{
				newStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(newStatus);
		}
		return playlist;
	}

	/** Gets the status of the last load or expand.
	 *  @return the status */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Try to get the previous value
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences =
				context.getSharedPreferences(
						PREFERENCES_NAME,
						Context.MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains(KEY_STATUS))
			{
				// valueOf throws IllegalArgumentException if the stored name is not a
				// PlaylistStatus constant.
				result = PlaylistStatus.valueOf(
						preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/** Sets the status of the last load or expand.
	 *  @param status the status */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// The field is set first, because broadcastError reads the field right after this call.
		putStatus(KEY_STATUS, status);
	}

	/** Gets whether an expand is in progress.
	 *  @return true if an expand is in progress */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/** Gets whether a load or expand is in progress.
	 *  @return true if a load or expand is in progress */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
		       status == PlaylistStatus.EXPANDING;
	}

	/** Gets whether a save or expand is in progress.
	 *  @return true if a save or expand is in progress */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/** Save playlist */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		boolean saved = false;

		// If no playlist or no file name was given then do not save
		if ((playlist != null) && (fileName != null) &&
		        !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// Saving goes through the shared loader field, so a CANCEL during a save marks this
			// loader cancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			try
			{
				// Save the playlist
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				saved = true;

				broadcastPlaylistSaved(fileName);

			}
			catch (IOException ioException)
			{

				ioException.printStackTrace();
			}
		}

		// If the file was not saved then broadcast an error
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/** Broadcast that a playlist was saved */
	private void broadcastPlaylistSaved(String fileName)
	{

		Intent intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Broadcast the file name
		intent.putExtra( EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(intent);
	}

	/** Saves this service's status so that other components can read the
	 *  latest status. */
	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences =
				getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				// Write the values
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the broadcast that follows.
				editor.commit();
			}
		}
	}

	/** Broadcast that the last playlist operation failed.
	 *  @param fileName the file name of the playlist, or null
	 *  @param playlistId the playlist ID, or null */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Callers must call setStatus first, because the extra takes the current field value.
		intent.putExtra( EXTRA_STATUS, status.name());

		if (fileName != null)
		{
			intent.putExtra( EXTRA_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

}
