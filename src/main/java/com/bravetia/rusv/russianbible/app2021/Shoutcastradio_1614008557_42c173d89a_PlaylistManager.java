/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each job moves a status from LOADING, EXPANDING
 * or SAVING to a result value. That status is kept in a field and also written to private shared
 * preferences, so the static query helpers can read it through any context. The latest loaded or
 * expanded playlist sits in a static field: expansion reads it as its source and a save writes it
 * out. A cancel intent is acted on at once in onStartCommand, which flags the loader and builder
 * so a running job stops.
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

public class Shoutcastradio_1614008557_42c173d89a_PlaylistManager extends IntentService
{
	/**
	 * Actions and broadcasts share this prefix, but extras use the different EXTRA_PREFIX, so
	 * senders and receivers must use these exact keys.
	 */
	private static final String PACKAGE_NAME_ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a.PlaylistManager.";
	private static final String ACTION_LOAD = PACKAGE_NAME_ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_NAME_ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_NAME_ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_NAME_ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";
	private static final String FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
	private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String PACKAGE_NAME_BROADCAST_PREFIX = PACKAGE_NAME_ACTION_PREFIX + "broadcast.";
	private static final String ACTION_ERROR_BROADCAST = PACKAGE_NAME_BROADCAST_PREFIX + "ERROR";
	private static final String ACTION_PLAYLIST_LOADED_BROADCAST = PACKAGE_NAME_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = PACKAGE_NAME_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = PACKAGE_NAME_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED_BROADCAST = PACKAGE_NAME_BROADCAST_PREFIX + "PLAYLIST_SAVED";

	private static final String STATUS_PREFERENCE_KEY = "STATUS";

	/**
	 * The status is persisted in this preferences file under STATUS_PREFERENCE_KEY so that it
	 * outlives the service instance.
	 */
	private static final String PREFERENCES_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008557_42c173d89a" + ".PlaylistManager";	
	/**
	 * Static, so it outlives the service after stopSelf; load and expand replace it, and expand
	 * and save read it.
	 */
	private static Playlist lastPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;	
	
    public Shoutcastradio_1614008557_42c173d89a_PlaylistManager( )
    {
        super( "Shoutcastradio_1614008557_42c173d89a_PlaylistManager" );
    }
    
    // Loads the playlist regardless of its age
    static Intent createLoadIntent( Context context, String filename )
    {
    	// The explicit component targets this service; a max age of 0 makes loadPlaylist skip the
    	// age test, since any value of 0 or less accepts every timestamp.
    	Intent intent = new Intent( ACTION_LOAD, null, context, Shoutcastradio_1614008557_42c173d89a_PlaylistManager.class );
    	intent.putExtra( FILENAME_EXTRA, filename );
    	intent.putExtra( "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
    	return intent;
    }
    
    public static String getActionPrefix( )
    {
    	return PACKAGE_NAME_ACTION_PREFIX;
    }
    
    /**
     * Returns UNKNOWN when the preferences hold no status; any stored value is expected to be an
     * enum name written by saveStatus, or valueOf throws.
     */
    static PlaylistStatus getStatus( ContextWrapper ctx )
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sPrefs = ctx
    			.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
    	if( sPrefs != null && sPrefs.contains( STATUS_PREFERENCE_KEY ) )
    	{
    		status = PlaylistStatus.valueOf( sPrefs.getString( STATUS_PREFERENCE_KEY,
    				PlaylistStatus.UNKNOWN.name( ) ) );
    	}
    	return status;
    }
    
    /**
     * Like the two helpers below, this reads the persisted status on every call, so it reflects
     * the most recent setStatus from the worker thread.
     */
    static boolean isLoadingOrExpanding( ContextWrapper ctx )
    {
    	PlaylistStatus status = getStatus( ctx );
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding( ContextWrapper ctx )
    {
    	PlaylistStatus status = getStatus( ctx );
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding( ContextWrapper ctx )
    {
    	PlaylistStatus status = getStatus( ctx );
    	return status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getPlaylist( )
    {
    	return lastPlaylist;
    }
    
    static void setPlaylist( Playlist playlist )
    {
    	lastPlaylist = playlist;
    }
    
	@Override
	public void onCreate( )
	{
		super.onCreate( );
		
		// Created before any intent is handled; every broadcast path below depends on it being
		// set.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}
	
	@Override
	public void onDestroy( )
	{
		// A loader is left alone while SAVING, because savePlaylist also runs through
		// playlistLoader and marking it cancelled could cut the write short.
		if( status != PlaylistStatus.SAVING && playlistLoader != null
				&& ( playlistLoader.isPending( ) || playlistLoader.isRunning( ) ) )
		{
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if( playlistExpander != null && ( playlistExpander.isPending( ) || playlistExpander.isRunning( ) ) )
		{
			playlistExpander.cancel( );
		}
		super.onDestroy( );
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( intent != null )
		{
	        final String action = intent.getAction( );
	        // This runs on the main thread before the intent is queued, so cancellation takes
	        // effect while a job is still running on the worker. super still queues the cancel
	        // intent, which onHandleIntent then ignores.
	        if( ACTION_CANCEL.equals( action ) )
	        {
	        	cancelled = true;
	        	if( playlistLoader != null )
	        		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	if( playlistExpander != null )
	        		playlistExpander.cancel( );
				stopSelf( );	        	
	        }
		}			
        return super.onStartCommand( intent, flags, startId );	
	}

	@Override
	protected void onHandleIntent( Intent intent )
    {
    	if( intent != null )
    	{
	        final String action = intent.getAction( );
	        if( ACTION_LOAD.equals( action ) )
	        {
	        	setStatus( PlaylistStatus.LOADING );
	        	final String filename = intent.getStringExtra( FILENAME_EXTRA );
	        	// When the extra is absent, the default of 86400000 ms (24 hours) sets how old a
	        	// saved playlist may be.
	        	final long maxAgeMilliSecs = intent.getLongExtra( "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000 );
	        	final Playlist playlist;
	        	// A null or empty filename never reaches the loader; it ends as ERROR_LOADING with
	        	// an error broadcast.
	        	if( filename != null && ! "".equals( filename ) )
	        	{
		        	playlist = loadPlaylist( filename, maxAgeMilliSecs );
		        	// Cancellation wins over the result: even a playlist that loaded fully is
		        	// dropped and reported as CANCELLED_LOADING.
		        	if( cancelled || playlistLoader != null && playlistLoader.isCancelled( )
		        			|| playlistExpander != null && playlistExpander.isCancelled( ) )
		        	{
		        		setStatus( PlaylistStatus.CANCELLED_LOADING );
		        		broadcastError( filename, null );
		        		return;
		        	}
		        	else if( playlist != null )
		        	{
		        		// The status stays as loadPlaylist left it, normally FRESH; AudioService
		        		// is told before the loaded broadcast goes out.
		        		AudioService.onPlaylistLoaded( playlist );
		        		Intent broadcast = new Intent( );
		    	    	broadcast.setAction( ACTION_PLAYLIST_LOADED_BROADCAST );
		    	    	broadcast.addCategory( Intent.CATEGORY_DEFAULT );
		    	    	if( playlist != null )
		    	    	{
		    	    		lastPlaylist = playlist;
		    	    		broadcast.putExtra( FILENAME_EXTRA, filename );
		    	    		broadcast.putExtra( PLAYLIST_ID_EXTRA, playlist.id );
		    	    		broadcastManager.sendBroadcast( broadcast );
		    	    	}
		        	}
		        	else if( playlist == null )
		        	{
	    	    		Intent broadcast = new Intent( );
	    	    		broadcast.setAction( ACTION_PLAYLIST_NOT_LOADED_BROADCAST );
	    	    		broadcast.addCategory( Intent.CATEGORY_DEFAULT );
    	    			// Carries whatever status loadPlaylist left, such as STALE or NOT_FOUND,
    	    			// or still LOADING if the loader failed without an exception.
    	    			broadcast.putExtra( "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name( ) );
    	    			broadcast.putExtra( FILENAME_EXTRA, filename );
	    	    		broadcastManager.sendBroadcast( broadcast );	    		
	    	    		return;
		        	}
		        }
	        	else
	        	{
	        		setStatus( PlaylistStatus.ERROR_LOADING );
	        		broadcastError( filename, null );
	        		return;
	        	}
	        }
	        else if( ACTION_EXPAND.equals( action ) )
	        {
	        	setStatus( PlaylistStatus.EXPANDING );
	        	// The source is whatever the last load or expand stored; without one the job ends
	        	// in the final else as ERROR_EXPANDING with neither filename nor id.
	        	final Playlist srcPlaylist = lastPlaylist;
	        	Playlist dstPlaylist;
	        	if( srcPlaylist != null )
	        	{
		        	final String playListId = srcPlaylist.id;
		        	// A missing extra yields id 0, which getStringArray rejects with
		        	// Resources.NotFoundException.
		        	final int filesResId = intent.getIntExtra( FILES_RES_ID_EXTRA, 0 );
		        	final int titlesResId = intent.getIntExtra( TITLES_RES_ID_EXTRA, 0 );
		        	final int descriptionsResId = intent.getIntExtra( DESCRIPTIONS_RES_ID_EXTRA, 0 );
		        	final int trackTypesResId = intent.getIntExtra( TRACK_TYPES_RES_ID_EXTRA, 0 );
		        	final String filename = intent.getStringExtra( FILENAME_EXTRA );
		        	// A null filename passes this test; savePlaylist then rejects it and reports
		        	// ERROR_SAVING.
		        	final boolean saveAfterExpanding = ! "".equals( filename )
		        			&& intent.getBooleanExtra( SAVE_AFTER_EXPANDING_EXTRA, false );
					// Checks the cancel flag before any resource arrays are read or a builder is
					// created.
					if( cancelled )
					{
						dstPlaylist = null;
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, srcPlaylist.id );
						return;
					}					
		        	else if( srcPlaylist != null )
		        	{
		        		final Resources resources = getResources( );
		        		final String[] files, titles, descriptions, types;

		        		if( resources != null )
		        		{
		        			playlistExpander = new Playlist.PlaylistBuilder( srcPlaylist.id, srcPlaylist.title );
		        			if( playlistExpander != null )
		        			{
		        				files = resources.getStringArray( filesResId );
		        				titles = resources.getStringArray( titlesResId );
		        				descriptions = resources.getStringArray( descriptionsResId );
		        				types = resources.getStringArray( trackTypesResId );
		        				playlistExpander.author = srcPlaylist.author;
		        				playlistExpander.description = srcPlaylist.description;
		        				playlistExpander.copyright = srcPlaylist.copyright;
		        				playlistExpander.language = srcPlaylist.language;
		        				dstPlaylist = playlistExpander.addTracks( files, titles, descriptions, types ).build( );
		        			}
		        			else
		        			{
		        				dstPlaylist = null;
		        			}
		        		}
		        		else {
		        			dstPlaylist = null;
		        		}
		        	}
		        	else {
		        		dstPlaylist = null;
		        	}
		        	
		        	// A builder cancelled mid-build takes precedence over whatever build returned.
		        	if( playlistExpander != null && playlistExpander.isCancelled( ) )
		        	{
		        		setStatus( PlaylistStatus.CANCELLED_EXPANDING );
		        		broadcastError( null, playListId );
		        		return;
		        	}
		        	else if( dstPlaylist != null )
		        	{
		        		// On success the expanded playlist replaces lastPlaylist, so a later save
		        		// or expand works on it rather than the source.
		        		setStatus( PlaylistStatus.EXPANDED );
		        		AudioService.onPlaylistExpanded( dstPlaylist );
		        		if( dstPlaylist != null )
		        		{
		    	    		Intent broadcast = new Intent( );
		    	    		broadcast.setAction( ACTION_PLAYLIST_EXPANDED_BROADCAST );
		    	    		broadcast.addCategory( Intent.CATEGORY_DEFAULT );
		    	    		lastPlaylist = dstPlaylist;
		    	    		broadcast.putExtra( PLAYLIST_ID_EXTRA, dstPlaylist.id );
		    	    		broadcastManager.sendBroadcast( broadcast );
		        		}
		        		if( saveAfterExpanding )
		        		{
			        		// The status then goes from EXPANDED through SAVING to SAVED or
			        		// ERROR_SAVING, and a second broadcast follows the expanded one.
			        		savePlaylist( dstPlaylist, filename );
			        		return;
		        		}
		        	}
		        	else
		        	{
		        		setStatus( PlaylistStatus.ERROR_EXPANDING );
		        		broadcastError( null, playListId );
		        		return;
		        	}
	        	}
	        	else
	        	{
	        		setStatus( PlaylistStatus.ERROR_EXPANDING );
	        		broadcastError( null, null );
	        		return;
	    		}		
	        }
	        else if( ACTION_SAVE.equals( action ) )
	        {
	        	setStatus( PlaylistStatus.SAVING );
	        	// Saves whatever lastPlaylist holds at this moment; if it is null, savePlaylist
	        	// reports ERROR_SAVING.
	        	savePlaylist( lastPlaylist, intent.getStringExtra( FILENAME_EXTRA ) );
	        	return;
	        }	        
	        else if( ACTION_CANCEL.equals( action ) )
	        {
	        	// Cancelling is handled in onStartCommand()
	        	return;
	        }
    	}
    }

	/**
	 * Returns the playlist only when loading finished and the age passes; otherwise it returns
	 * null with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING if the
	 * loader was cancelled or failed.
	 */
	private Playlist loadPlaylist( final String fileName,
			final long maxAgeMilliSecs )
	{
    	playlistLoader = new Playlist.PlaylistLoader( );
		if( playlistLoader == null )
			return null;
		Playlist playlist = null;
		try {
			// The time is taken before loading, so a slow load does not add to the age.
			final long now = System.currentTimeMillis( ); 
			playlistLoader.load( this, fileName );
			if( ! playlistLoader.isCancelled( ) && ! playlistLoader.isFailed( ) )
			{
				// Example: with maxAgeMilliSecs 86400000 and a timestamp 90000000 ms before now,
				// age is 90000000, which exceeds the limit, so the status is STALE. A timestamp in
				// the future gives a negative age and is also STALE unless the max is 0 or below.
				final long age = now - playlistLoader.timestamp;
				if( maxAgeMilliSecs <= 0 || ( age >= 0 && age <= maxAgeMilliSecs ) )
				{
					playlist = playlistLoader.getPlaylist( this );
					setStatus( PlaylistStatus.FRESH );
				}
				else
				{
					setStatus( PlaylistStatus.STALE );
				}
			}
		}
		catch( FileNotFoundException e )
		{
			setStatus( PlaylistStatus.NOT_FOUND );
		}
		catch( IOException e )
		{
			e.printStackTrace( );
			setStatus( PlaylistStatus.ERROR_LOADING );
		}
		return playlist;
	}
	    
	/**
	 * The loader is replaced with one wrapping the playlist, so onDestroy and cancel act on the
	 * save. A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING.
	 */
	private void savePlaylist( final Playlist playlist, final String filename )
	{
		if( playlist != null && filename != null && ! "".equals( filename ) )
		{
			setStatus( PlaylistStatus.SAVING );
			playlistLoader = new Playlist.PlaylistLoader( playlist );
			if( playlistLoader == null )
				return;

			try
			{
				playlistLoader.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				broadcastPlaylistSaved( filename );
				return;
			}
			catch( final IOException e )
			{
				e.printStackTrace( );
			}
		}
		
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	private void setStatus( PlaylistStatus newStatus )
	{
		// The field feeds the broadcasts; the preference feeds the static helpers.
		status = newStatus;
		saveStatus( STATUS_PREFERENCE_KEY, newStatus );
	}

	private void saveStatus( String key, PlaylistStatus status )
	{
		SharedPreferences sPrefs = getSharedPreferences( PREFERENCES_NAME,
				Context.MODE_PRIVATE );
		if( sPrefs != null )
		{
			SharedPreferences.Editor ed = sPrefs.edit( );
			if( ed != null )
			{
				ed.putString( key, status.name( ) );
				// commit writes synchronously, so the stored status is updated before the
				// broadcast that follows each setStatus.
				ed.commit( );
			}
		}
	}
	
	private void broadcastPlaylistSaved( final String filename )
	{
		Intent broadcast = new Intent( );
    	broadcast.setAction( ACTION_PLAYLIST_SAVED_BROADCAST );
    	broadcast.addCategory( Intent.CATEGORY_DEFAULT );
    	broadcast.putExtra( FILENAME_EXTRA, filename );
    	broadcastManager.sendBroadcast( broadcast );
	}
	
	/**
	 * The current status name goes into every error broadcast so receivers can tell cancel,
	 * not-found and failure apart. Filename and id are added only when non-null.
	 */
	private void broadcastError( final String filename, final String playlistId )
	{
		Intent m = new Intent( );
    	m.setAction( ACTION_ERROR_BROADCAST );
    	m.addCategory( Intent.CATEGORY_DEFAULT );
    	m.putExtra( "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name( ) );
    	if( filename != null )
    		m.putExtra( FILENAME_EXTRA, filename );
    	if( playlistId != null )
    		m.putExtra( PLAYLIST_ID_EXTRA, playlistId );
    	broadcastManager.sendBroadcast( m );
	}
}
