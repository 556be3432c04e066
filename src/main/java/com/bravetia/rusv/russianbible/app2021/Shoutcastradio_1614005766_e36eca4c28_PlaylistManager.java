/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread and reports each
 * outcome as a local broadcast. A load reads a file through a Playlist.PlaylistLoader, rejects it
 * if it is too old, and stores the result in a static current playlist. Expand and save work from
 * that stored playlist, and expand can chain straight into a save. Each status change goes both
 * into a volatile field and into private SharedPreferences, so static helpers can check progress
 * from any ContextWrapper. A cancel request is caught in onStartCommand, before it is queued, so
 * it can flag the loader or builder that is already running.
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

public class Shoutcastradio_1614005766_e36eca4c28_PlaylistManager extends IntentService {
	protected static final String PACKAGE_PREFIX = getActionPrefix();
	/**
	 * Names starting with ACTION_PLAYLIST_ and ACTION_ERROR are result broadcasts sent through
	 * LocalBroadcastManager; LOAD, EXPAND, SAVE and CANCEL are the request actions this service
	 * handles, and all of them share PACKAGE_PREFIX so senders and receivers match exactly.
	 */
	protected static final String ACTION_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	protected static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	protected static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	protected static final String ACTION_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	protected static final String ACTION_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	protected static final String ACTION_LOAD_PLAYLIST = PACKAGE_PREFIX + "action.LOAD";
	protected static final String ACTION_EXPAND_PLAYLIST = PACKAGE_PREFIX + "action.EXPAND";
	protected static final String ACTION_SAVE_PLAYLIST = PACKAGE_PREFIX + "action.SAVE";
	protected static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    protected static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
	protected static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	protected static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	protected static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A single field holds the loader for both loading and saving, which is why onDestroy checks
	 * for SAVING before marking it cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Only onStartCommand writes this, and only to true, so once set it stays true for the life of
	 * this service instance.
	 */
	private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so every instance in the process shares it and it outlives a stop and restart of the
	 * service.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1614005766_e36eca4c28_PlaylistManager()
	{
		super("Shoutcastradio_1614005766_e36eca4c28_PlaylistManager");
	}

	// a max age of 0 accepts a saved playlist of any age
	static Intent newLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Shoutcastradio_1614005766_e36eca4c28_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix()
	{
		return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager.";
	}

	@Override
    public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every branch of onHandleIntent may
		// broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy(){
		// While a save is running, the loader is the one writing the file, so it is not marked
		// cancelled here.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// This default applies only when the extra is absent; newLoadIntent always puts 0,
				// which turns off the age check in loadPlaylist.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 0x5265c00);
				// A null or empty filename skips loading and falls through to ERROR_LOADING; with
				// null, the error broadcast carries no filename extra.
				if (filename != null
							&& !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel seen through any of the three flags wins over the result, so a load
					// that finished after a cancel still reports CANCELLED_LOADING and the
					// playlist is dropped.
					if (!cancelled && (loader == null || !loader.isCancelled()) &&
								(expander == null || !expander.isCancelled()))
					{
						if (playlist!= null)
						{
							if (playlist!= null)
							{
								// AudioService is told first and the current playlist is set
								// before the broadcast goes out, so receivers that call
								// getCurrentPlaylist see the new one.
								AudioService.onPlaylistLoaded(playlist);
								String playlistId = playlist.id;
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else
						{
							// A null playlist can mean stale, not found, an I/O error or a failed
							// loader, and EXTRA_STATUS tells them apart. For example, a file older
							// than maxAge gives "STALE", while a failed loader leaves the status
							// at "LOADING".
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					}
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else
			if (ACTION_EXPAND_PLAYLIST.equals(action))
			{
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs an earlier successful load or expansion; without one, the else
				// branch reports ERROR_EXPANDING with neither a filename nor an id.
				Playlist savedPlaylist = getCurrentPlaylist();
				if (savedPlaylist != null) {
					String playlistId = savedPlaylist.id;
					// Each id must name a string-array resource; the four arrays are passed to
					// addTracks together.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, because "".equals(null) is false, but
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfter = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, savedPlaylist.id);
						return;
					} else
					if (savedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null)
					    {
							// Kept in a field rather than a local so that onStartCommand and
							// onDestroy can cancel it while addTracks or build is running.
							expander = new Playlist.PlaylistBuilder(savedPlaylist.id, savedPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] types = resources.getStringArray(typesId);
								// The expanded playlist keeps the id, title, metadata, settings,
								// attributes and properties of the saved one; only the tracks come
								// from the resources.
								expander.metadata = savedPlaylist.metadata;
								expander.settings = savedPlaylist.settings;
								expander.attributes = savedPlaylist.attributes;
								expander.properties = savedPlaylist.properties;
					    		playlist = expander.
									addTracks(files,
									titles,
									descriptions,
									types).build();
				        	}
				    	}
					}

					// Checked after build, so a cancel that arrives during addTracks or build
					// throws away the built playlist and reports CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
		            if (playlist != null)
		            {
						setStatus(PlaylistStatus.EXPANDED);
						// The listener is passed the newly built playlist.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist!= null)
		                {
		                	playlistId = playlist.id;
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
                            broadcastManager.sendBroadcast(broadcastIntent);
		                }
		                // The save runs after the EXPANDED broadcast, so listeners see EXPANDED
		                // and then either PLAYLIST_SAVED or an ERROR carrying ERROR_SAVING.
		                if (saveAfter)
		                {
		                	savePlaylist(playlist, filename);
		                	return;
		                }
		            } else
		            {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
		            }
		            return;
				} else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			}  else
			if (ACTION_SAVE_PLAYLIST.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A save with no current playlist ends in ERROR_SAVING through savePlaylist's
				// precondition check.
				savePlaylist(getCurrentPlaylist(), filename);
				return;
			} else
			if (ACTION_CANCEL.equals(action))
			{

			}
		}
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

    private Playlist loadPlaylist(String filename, long maxAge) {
    	// Replaces any earlier loader, so a later cancel only affects this load.
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
	        try {
	        	// Taken before load, so a file's age is measured from the start of loading.
	        	long now = System.currentTimeMillis();
				loader.load(this, filename);
	            if (loader.isCancelled()) {
	                // loading cancelled
	                return null;
	            }
				if (loader.isFailed()) {
					return null;
				}
				// With maxAge 1000 and a timestamp of now minus 1500, fileAge is 1500 and the
				// playlist is STALE. A timestamp in the future gives a negative age, which is also
				// STALE. A maxAge of 0 or less skips the check entirely.
				long fileAge = now - loader.timestamp;
				if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
	            	setStatus(PlaylistStatus.STALE);
	            	return null;
	            }
	            Playlist playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return playlist;
            } catch (FileNotFoundException fnfe) {
	        	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
            	e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return null;
    }

	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name must match the one in putStatus, or this always returns UNKNOWN.
        SharedPreferences preferences = wrapper.getSharedPreferences(
        		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
        {
        	// Stored values come from status.name() in putStatus, so valueOf maps them back; a
        	// name that is not in PlaylistStatus would make valueOf throw.
        	status = PlaylistStatus.valueOf(preferences.getString("STATUS",
        					PlaylistStatus.UNKNOWN.name()));
        }
        return status;
	}

	/**
	 * These helpers read the persisted status rather than the instance field, so they work without
	 * a reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// The field serves this instance's broadcasts, and the preference serves the static
		// readers.
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(
        		"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005766_e36eca4c28.PlaylistManager", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
	
		    if (editor != null) {
		        editor.putString(key, status.name());
		        // commit writes synchronously, so the new status can be read as soon as setStatus
		        // returns.
		        editor.commit();
			}
		}
	}

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist!= null
                && filename != null
		    		&& !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
			// Wraps the playlist being written; onDestroy leaves this loader alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
	        try {
	        	loader.save(this, filename);
	        	setStatus(PlaylistStatus.SAVED);
	        	broadcastPlaylistSaved(filename);
	        	return;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
    	// Reached when the playlist is null, the filename is null or empty, or save throws.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(ACTION_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status the caller set just before, for example CANCELLED_LOADING or
		// ERROR_EXPANDING.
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

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				// Runs on the main thread as soon as the intent arrives, so the running loader or
				// builder sees the cancel without waiting for the queue.
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// This leads to onDestroy, which repeats the cancellation for a loader or expander
				// that is still running or pending.
				stopSelf();
			}
		}
        // The super call still queues the intent, so a cancel also reaches onHandleIntent's empty
        // branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
