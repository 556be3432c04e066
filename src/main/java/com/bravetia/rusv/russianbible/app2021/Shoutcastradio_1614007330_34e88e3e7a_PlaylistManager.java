/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist, EXPAND rebuilds the current playlist from four string-array resources, and SAVE writes
 * the current playlist to a file. Each step writes a status both to a field and to
 * SharedPreferences, so the static is… helpers can report progress to other components. The result
 * is published in three ways: a static currentPlaylist, a call into AudioService, and a
 * LocalBroadcastManager broadcast whose action starts with getActionPrefix(). CANCEL is acted on
 * in onStartCommand, on the main thread, because a queued intent would wait until the running one
 * finishes.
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

/*

This class implements a processing manager for loading, expanding, and saving a Shoutcast playlist. It provides static methods
that let run the processing in a separate thread, i.e. the IntentService thread, and then get the results broadcasted over
an Intent.

 */
public class Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it, and
     * setCurrentPlaylist can too. EXPAND reads it as its source and SAVE writes it out.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread. Nothing in this class resets it, so it stays true for the rest of the
     * instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value passed to setStatus. Error broadcasts send its name as the STATUS
     * extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile so that CANCEL and onDestroy, on the main thread, see the object the worker is
     * using right now. savePlaylist also replaces it with a loader that wraps the playlist being
     * saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    public Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager() {
	// IntentService uses this name for its worker thread.
	super("Shoutcastradio"
		      + "_1614007330_34e88e3e7a"
		      + "_PlaylistManager");
    }

    /**
     * Every action and broadcast string is this prefix plus a suffix, such as getActionPrefix() +
     * "action.LOAD".
     */
    public static String getActionPrefix() {
	return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio"
		       + "_1614007330_34e88e3e7a.PlaylistManager.";
    }

    /**
     * All three checks read the persisted status, not the field. They work without a live service
     * and report the last status written, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper cw) {
	return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
	PlaylistStatus ps = readStatus(cw);
	return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
	PlaylistStatus ps = readStatus(cw);
	return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the preferences are missing or hold no STATUS key. The stored value is
     * always written by saveStatus as an enum name(), so valueOf turns it back into the same
     * constant. A name that is not a constant would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
	PlaylistStatus result = PlaylistStatus.UNKNOWN;
	String statusName;
	SharedPreferences prefs = cw.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager", Context.MODE_PRIVATE);
	if (prefs != null && prefs.contains("STATUS"))
	{
	    statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
	    result = PlaylistStatus.valueOf(statusName);
	}
	return result;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
	currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
	return currentPlaylist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
     * maxAge > 0. The file is loaded however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
	Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1614007330_34e88e3e7a_PlaylistManager.class);
	intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
	intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
	return intent;
    }

    @Override
    public void onCreate() {
	super.onCreate();
	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
	// While a save is running, the loader field holds the saving loader, so it is left alone here.
	// Only a pending or running load gets marked CANCELLED.
	if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
	    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}
	if (expander != null && (expander.isPending() || expander.isRunning())) {
	    expander.cancel();
	}
	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	
	if (intent != null) {
	    final String action = intent.getAction();
	    
	    if ((getActionPrefix() + "action.LOAD").equals(action)) {
		// LOADING is persisted before any work, so isLoadingOrExpanding already returns true for
		// other components while the file is read.
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
		// The default applies only when the extra is absent: 24 * 60 * 60 * 1000 = 86,400,000 ms,
		// one day.
		final long maxAge = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
		Playlist playlist = null;
		if ((filename != null) && !"".equals(filename)) {
		    playlist = loadPlaylist(filename, maxAge);
		    // Cancellation is checked before the result, so a load that produced a playlist but
		    // was cancelled still reports CANCELLED_LOADING. The expander checked here is whatever
		    // the field still holds from an earlier EXPAND.
		    if (cancelled || (loader != null && loader.isCancelled())
			        || (expander != null && expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		    }
		    else if (playlist != null) {
			// Send the loaded playlist
			if (playlist != null) {
			    // Status stays FRESH from loadPlaylist. AudioService is told first, then
			    // currentPlaylist is replaced and the broadcast goes out.
			    AudioService.onPlaylistLoaded(playlist);
			    Intent playlistLoadedIntent = new Intent();
			    playlistLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
			    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    currentPlaylist = playlist;
			    playlistLoadedIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
			    playlistLoadedIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			    broadcastManager.sendBroadcast(playlistLoadedIntent); 
			}
		    }
		    else {
			// Send error broadcast
			Intent playlistNotLoadedIntent = new Intent();
			// Reached when loadPlaylist returned null without a cancel. STATUS is then STALE,
			// NOT_FOUND or ERROR_LOADING, or still LOADING if the loader reported failure without
			// throwing.
			playlistNotLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
			playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			playlistNotLoadedIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
			playlistNotLoadedIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
			broadcastManager.sendBroadcast(playlistNotLoadedIntent); 
		    }
		}
		else {
		    // For a null filename, broadcastError leaves out the FILENAME extra. An empty string
		    // is not null, so it is still sent.
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    broadcastError(filename, null);
		}
	    }
	    else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		String expandedPlaylistId = null;
		Playlist source = currentPlaylist;
		Playlist playlist = null;
		// EXPAND needs a loaded or set currentPlaylist. Without one, the error broadcast carries
		// no filename and no playlist id.
		if (source == null) {
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);
		}
		else {
		    expandedPlaylistId = source.id;
		    // Each resource id defaults to 0. Resources.getStringArray(0) throws
		    // Resources.NotFoundException, so callers must supply all four ids.
		    final int filesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", 0);
		    final int titlesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", 0);
		    final int descrResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		    final int typesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		    final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
		    // A null filename passes the empty-string test. With the flag set,
		    // savePlaylist(playlist, null) then ends in ERROR_SAVING after a successful expand.
		    final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		    if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, source.id);
			return;
		    }
		    else if (source != null) {
			Resources res = getResources();
			if (res != null) {
			    // Assigned to the field before the build runs, so a CANCEL arriving on the main
			    // thread can call cancel() on it while addTracks is in progress.
			    expander = new Playlist.PlaylistBuilder(source.id, source.title);
			    if (expander != null) {
				String[] files = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descrResId);
				String[] types = res.getStringArray(typesResId);
				// Only the metadata comes from the source. The tracks come from the four resource
				// arrays, which are passed in matching order.
				expander.creator = source.creator;
				expander.info = source.info;
				expander.annotation = source.annotation;
				expander.image = source.image;
				playlist = expander.addTracks(files, titles, descriptions, types).build();
			    }
			}
		    }
		    // As with LOAD, a cancel wins over a built playlist.
		    if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, expandedPlaylistId);
		    }
		    else if (playlist != null) {
			// Order: EXPANDED is persisted, AudioService is told, currentPlaylist is replaced, the
			// broadcast is sent, then the optional save moves the status on to SAVING and then
			// SAVED or ERROR_SAVING.
			setStatus(PlaylistStatus.EXPANDED);
			// Listeners get the expanded playlist here, before currentPlaylist is replaced with
			// it.
			AudioService.onPlaylistExpanded(playlist);
			// Send the expanded playlist
			if (playlist != null) {
			    Intent playlistExpandedIntent = new Intent();
			    playlistExpandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
			    playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    currentPlaylist = playlist;
			    playlistExpandedIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			    broadcastManager.sendBroadcast(playlistExpandedIntent); 
			}
			if (saveAfterExpanding) {
			    savePlaylist(playlist, filename);
			}
		    }
		    else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, expandedPlaylistId);
		    }
		}
	    }
	    else if ((getActionPrefix() + "action.SAVE").equals(action)) {
		setStatus(PlaylistStatus.SAVING);
		final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
		// A null currentPlaylist, or a null or empty filename, leads straight to ERROR_SAVING and
		// an error broadcast.
		savePlaylist(currentPlaylist, filename);
	    }
	    else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
		// Handled in onStartCommand
	    }
	}
    }

    /**
     * The time is taken before load(), and age = now - loader.timestamp. Example: with maxAge
     * 86,400,000 and a timestamp 90,000,000 ms earlier, age > maxAge, so the status becomes STALE
     * and null is returned. A timestamp in the future gives a negative age and is also STALE. A
     * failed or cancelled load returns null without changing the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
	Playlist result = null;
	loader = new Playlist.PlaylistLoader();
	if (loader != null) {
	    PlaylistStatus err = null;
	    try {
		long now = System.currentTimeMillis();
		loader.load(this, filename);
		if (!loader.isCancelled() && !loader.isFailed()) {
		    long age = now - loader.timestamp;
		    if (maxAge > 0 && (age < 0 || age > maxAge)) {
			setStatus(PlaylistStatus.STALE);
		    }
		    else {
			result = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		    }
		}
	    }
	    catch (FileNotFoundException e) {
		err = PlaylistStatus.NOT_FOUND;
	    }
	    catch (IOException e) {
		e.printStackTrace();
		err = PlaylistStatus.ERROR_LOADING;
	    }
	    if (err != null) {
		setStatus(err);
	    }
	}
	return result;
    }

    /**
     * The loader field is reused for saving: it is replaced with a loader that wraps the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
	if (!(playlist == null || filename == null || "".equals(filename))) {
	    setStatus(PlaylistStatus.SAVING);
	    loader = new Playlist.PlaylistLoader(playlist);
	    if (loader == null) {
		return;
	    }
	    try {
		loader.save(this, filename);
		setStatus(PlaylistStatus.SAVED);
		broadcastPlaylistSaved(filename);
		return;
	    }
	    catch (IOException e) {
		e.printStackTrace();
	    }
	}
	// Reached for a null playlist, a null or empty filename, or an IOException from save().
	setStatus(PlaylistStatus.ERROR_SAVING);
	broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
	    final String action = intent.getAction();
	    // This runs on the main thread, so the flag and the cancel calls reach a load or expand
	    // that is already running. super.onStartCommand still queues the intent, and
	    // onHandleIntent then ignores it.
	    if ((getActionPrefix() + "action.CANCEL").equals(action)) {
	        cancelled = true;
		if (loader != null) {
		    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
		    expander.cancel();
		}
		// Stopping leads to onDestroy, which cancels again any loader or expander still pending or
		// running.
		stopSelf();
	    }
	}
	return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both copies are updated. commit() writes synchronously, so readStatus in another component
     * sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
	this.status = status;
	saveStatus("STATUS", status);
    }
    
    private void saveStatus(String key, PlaylistStatus value) {
	SharedPreferences prefs = getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007330_34e88e3e7a.PlaylistManager", Context.MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString(key, value.name());
		editor.commit();
	    }
	}
    }

    private void broadcastPlaylistSaved(String filename) {
	Intent playlistSavedIntent = new Intent();
	playlistSavedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
	playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	playlistSavedIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
	broadcastManager.sendBroadcast(playlistSavedIntent);
    }

    /**
     * The STATUS extra comes from the field, so setStatus must run before this. Every caller in
     * this class does so.
     */
    private void broadcastError(String filename, String expandedPlaylistId) {
	Intent errorIntent = new Intent();
	errorIntent.setAction(getActionPrefix() + "broadcast.ERROR");
	errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
	errorIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
	if (filename != null) {
	    errorIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
	}
	if (expandedPlaylistId != null) {
	    errorIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
	}
	broadcastManager.sendBroadcast(errorIntent);
    }

}
