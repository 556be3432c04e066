/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. The static currentPlaylist is shared
 * state: a successful load or expand replaces it, and save and expand read it, so an expand or
 * save only works after a playlist has been set. Every step records a PlaylistStatus in a field
 * and in private SharedPreferences, which lets readStatus, isLoading, isExpanding and isSaving
 * answer from any component. Cancel intents skip the queue: onStartCommand sets flags that the
 * worker checks after loading or building.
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

/**
 * Runs a single worker thread, so a load, expand or save started by one intent finishes before the
 * next queued intent begins.
 */
public class Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast name starts with this prefix, so a receiver can match on it
	 * through getActionPrefix().
	 */
	public static final String ACTION_BROADCAST_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager.";

	// Loads a playlist from a file.
	public static final String ACTION_LOAD = ACTION_BROADCAST_PREFIX + "action.LOAD";
	/**
	 * Acted on in onStartCommand() as soon as it arrives, not when the worker reaches it in the
	 * queue.
	 */
	public static final String ACTION_CANCEL = ACTION_BROADCAST_PREFIX + "action.CANCEL";

	// Expands the current playlist with tracks from resource arrays.
	public static final String ACTION_EXPAND = ACTION_BROADCAST_PREFIX + "action.EXPAND";

	// Saves the current playlist to a file.
	public static final String ACTION_SAVE = ACTION_BROADCAST_PREFIX + "action.SAVE";
	
	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "broadcast." + "PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "broadcast." + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX+ "broadcast." + "PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX+ "broadcast." + "PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX+ "broadcast." + "ERROR";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread; savePlaylist also stores its saving loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	// Last status, also stored in SharedPreferences for readStatus().
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by a cancel request and read by the worker; no shown code resets it.
	 */
	private volatile boolean cancelled;

	// Constants.
	static final String PARAM_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	/**
	 * A long in milliseconds; a value of zero or less turns the age check in loadPlaylist off.
	 */
	static final String PARAM_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String PARAM_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
	static final String PARAM_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String PARAM_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
	static final String PARAM_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
	static final String PARAM_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String PARAM_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String PARAM_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
	private static final String PREFERENCES_KEY = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009418_1b7b6b8633.PlaylistManager";

	public Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager ()
	{
		super("Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager");
	}

	/**
	 * Puts a max age of 0, so a playlist loaded through this intent is accepted however old its
	 * timestamp is.
	 */
	static Intent createLoadIntent( Context context, String filename )
	{
		Intent intent = new Intent(Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.class);
		intent.putExtra(PARAM_FILENAME, filename);
		intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist( Playlist playlist )
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet, for example before the service has handled
	 * its first intent.
	 */
	static PlaylistStatus readStatus( ContextWrapper contextWrapper )
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences( 
				PREFERENCES_KEY,
				Context.MODE_PRIVATE );

		if ( sharedPrefs != null ) {
			if ( sharedPrefs.contains("STATUS") ) {
				playlistStatus = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) );
			}
		}

		return playlistStatus;
	}

	/**
	 * EXPANDING counts as loading here, so a caller sees work in progress during either step.
	 */
	static boolean isLoading( ContextWrapper contextWrapper )
	{
		final PlaylistStatus status = Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.readStatus( contextWrapper );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ); 
	}

	static boolean isExpanding( ContextWrapper contextWrapper )
	{
		final PlaylistStatus status = Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.readStatus( contextWrapper );
		return ( status == PlaylistStatus.EXPANDING ); 
	}

	/**
	 * EXPANDING also counts as saving, because an expand can finish with a save when
	 * PARAM_SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving( ContextWrapper contextWrapper )
	{
		final PlaylistStatus status = Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.readStatus( contextWrapper );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
	}

	public static String getActionPrefix() {
		return Shoutcastradio_1614009418_1b7b6b8633_PlaylistManager.ACTION_BROADCAST_PREFIX;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread while the worker may still be busy. The SAVING check exists because
	 * savePlaylist keeps its saver in the loader field, and marking that one cancelled would
	 * interrupt a write.
	 */
	@Override
	public void onDestroy() {
		// Cancel a running loader unless saving, and any running expander.
		if ( status != PlaylistStatus.SAVING && loader != null && ( loader.isPending() || loader.isRunning() ) ) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ( expander != null ) {
			if ( expander.isRunning() || expander.isPending() ) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if ( intent != null ) {
			final String action = intent.getAction();
			if ( ACTION_LOAD.equals(action) ) {

				// Stored before any work starts, so isLoading() returns true for the whole load.
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( PARAM_FILENAME );
				// With no extra, the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra( PARAM_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L );

				if ( filename != null && ! "".equals(filename) ) {
					final Playlist playlist = loadPlaylist( filename, maxAge );
					// Checked first, so a cancel that arrives while loading wins even if a
					// playlist came back.
					if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else if ( playlist == null ) {
						// A null result without cancellation means loadPlaylist has already set
						// NOT_FOUND, STALE or ERROR_LOADING, and that status goes with this
						// broadcast.
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED); 
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(PARAM_STATUS, status.name() );
						broadcastIntent.putExtra(PARAM_FILENAME, filename );
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					else {
						if ( playlist != null ) {
							// The audio service is told first, and the playlist becomes current
							// before receivers of the LOADED broadcast can query it.
							AudioService.onPlaylistLoaded(playlist);
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED); 
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist( playlist );
							broadcastIntent.putExtra(PARAM_FILENAME, filename );
							broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id );
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if ( ACTION_EXPAND.equals(action) ) {
				// Set before the current playlist is checked, so even the error paths below start
				// from EXPANDING.
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist current = getCurrentPlaylist();

				if ( current != null ) {
					// Kept so the error broadcasts still name the playlist that was being
					// expanded.
					final String expectedId = current.id;

					final int filesResId = intent.getIntExtra( PARAM_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra( PARAM_TITLES_RES_ID, 0 );
					final int descriptionsResId = intent.getIntExtra( PARAM_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra( PARAM_TRACK_TYPES_RES_ID, 0 );
					final String filename = intent.getStringExtra( PARAM_FILENAME );
					// Saving needs a non-empty name and the flag. A null name still makes this
					// true, and savePlaylist then reports ERROR_SAVING.
					final boolean save = ( ! "".equals(filename) ) && intent.getBooleanExtra( PARAM_SAVE_AFTER_EXPANDING, false );
					Playlist playlist = null;

					// A cancel received before the build returns here without touching the current
					// playlist.
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, current.id );
						return;
					}
					else if ( current != null ) {

						final Resources resources = getResources();

						if ( resources != null ) {
							// The new playlist keeps the current id and title and takes its tracks
							// from resources.
							expander = new Playlist.PlaylistBuilder( current.id, current.title );  

							if ( expander != null ) {
								final String [] filenames = resources.getStringArray( filesResId );
								final String [] titles = resources.getStringArray( titlesResId );
								final String [] descriptions = resources.getStringArray( descriptionsResId );
								final String [] trackTypes = resources.getStringArray( trackTypesResId );

								// These fields are copied from the current playlist so the
								// expanded one keeps its metadata.
								expander.creator = current.creator;
								expander.info = current.info;
								expander.annotation = current.annotation;
								expander.image = current.image;
								// The four arrays are passed to addTracks side by side, one entry
								// per track in each.
								playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel that arrives during the build drops the result, so the current
					// playlist stays as it was.
					if ( expander != null && expander.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, expectedId );
					}
					else if ( playlist != null ) {

						// The audio service hears of the playlist before it becomes current and
						// the EXPANDED broadcast goes out.
						setStatus( PlaylistStatus.EXPANDED );
						AudioService.onPlaylistExpanded(playlist);

						if ( playlist != null ) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED); 
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist( playlist );
							broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id );
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Runs after the EXPANDED broadcast, so status moves on from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if ( save ) {
							savePlaylist( playlist, filename );
						}

					}

					else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, expectedId );
					}
				}
				else {
					// Reached when no playlist has been loaded or set yet; the error names neither
					// a file nor an id.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if ( ACTION_SAVE.equals(action) ) {
				setStatus( PlaylistStatus.SAVING );
				final Playlist current = getCurrentPlaylist();
				final String filename = intent.getStringExtra( PARAM_FILENAME );
				// Saves whatever playlist is current; a null playlist or a missing name ends in
				// ERROR_SAVING.
				savePlaylist( current, filename );
			}
			else if ( ACTION_CANCEL.equals(action) ) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Queued intents run one after another in onHandleIntent(),
		// so a cancel request is handled here right away.
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( ACTION_CANCEL.equals(action) ) {
				// The worker reads this flag and the loader and expander states once its current
				// step returns.
				cancelled = true;

				if ( loader != null ) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if ( expander != null ) {
					expander.cancel();
				}
				// Asks the service to stop; onDestroy then cancels any loader or expander still
				// pending or running.
				stopSelf();
			}
		}
		// The super call queues the intent for onHandleIntent. That includes a cancel, which
		// onHandleIntent ignores.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist( String filename, long maxAge )
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// Time taken before loading, compared with the loader's timestamp.
				long loadTime = System.currentTimeMillis();

				// Blocks the worker until the file is read, or until a FileNotFoundException or
				// IOException ends up in the handlers below.
				loader.load(this, filename);

				if ( loader.isCancelled() || loader.isFailed() ) {
					// Loading was cancelled or failed.
					playlist = null;
				}
				else {
					// Age of the stored playlist in ms. For example, loadTime 1,000,000 and
					// timestamp 400,000 give 600,000, which is within the 86,400,000 default.
					long elapsed = loadTime - loader.timestamp;
					// A negative age, from a timestamp later than the clock, is treated as stale
					// unless the age check is off.
					if ( maxAge <= 0 || ( elapsed >= 0 && elapsed <= maxAge ) ) {
						playlist = loader.getPlaylist(this);
						setStatus( PlaylistStatus.FRESH );
					}
					else {
						playlist = null;
						setStatus( PlaylistStatus.STALE );
					}
				}
			}
			catch ( FileNotFoundException e ) {
				// Kept apart from the IOException case so receivers can tell a missing file,
				// NOT_FOUND, from a read error.
				playlist = null;
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException e ) {
				playlist = null;
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	private void savePlaylist( Playlist current, String filename )
	{
		if ( current == null || filename == null || "".equals(filename) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
		else {
			setStatus( PlaylistStatus.SAVING );

			// Wraps the playlist in a loader only to reuse its save routine; the saver goes in the
			// loader field, which onDestroy checks through status.
			loader = new Playlist.PlaylistLoader( current );
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus( PlaylistStatus.SAVED );
					broadcastSaved( filename );
				}
				catch ( IOException e ) {
					e.printStackTrace();
					setStatus( PlaylistStatus.ERROR_SAVING );
					broadcastError( filename, null );
				}
			}
		}
	}
	
	/**
	 * All status changes go through here, so the field used in broadcasts and the stored value
	 * always match.
	 */
	private void setStatus( PlaylistStatus status )
	{
		this.status = status;
		newSetStatus( "STATUS", status );
	}

	private void newSetStatus( String key, PlaylistStatus value )
	{
		SharedPreferences sharedPrefs = getSharedPreferences( 
				PREFERENCES_KEY,
				Context.MODE_PRIVATE );
		if ( sharedPrefs != null ) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if ( prefsEditor != null ) {
				// commit() writes synchronously, so a readStatus call made after this returns sees
				// the new value.
				prefsEditor.putString(key, value.name()).commit();
			}
		}
	}

	private void broadcastSaved( String filename )
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED); 
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PARAM_FILENAME, filename );
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError( String filename, String playlistId )
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_ERROR); 
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells receivers which failure happened, such as ERROR_SAVING or
		// CANCELLED_EXPANDING.
		broadcastIntent.putExtra(PARAM_STATUS, status.name() );
		if ( filename != null ) {
			broadcastIntent.putExtra(PARAM_FILENAME, filename );
		}
		if ( playlistId != null ) {
			broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
