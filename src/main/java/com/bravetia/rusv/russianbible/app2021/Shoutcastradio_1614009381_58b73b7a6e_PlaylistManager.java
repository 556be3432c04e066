/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * action intent at a time. Each step records a PlaylistStatus both in a volatile field and in
 * private SharedPreferences, so the static isBusy readers can check progress without a service
 * instance. Results leave as local broadcasts, and the static current playlist is shared between
 * actions: a load sets it, an expand reads and replaces it, and a save writes it out. Cancel
 * intents are caught in onStartCommand on the main thread, which flags the instance and cancels
 * the running loader or builder while the worker is still busy.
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

public class Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager extends IntentService {
    /**
     * Read by broadcastError to fill EXTRA_STATUS, so setStatus must run before any error
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private                LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives one service instance; the next EXPAND or SAVE starts from whatever
     * the last successful load or expand stored here.
     */
    private static        Playlist currentPlaylist;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile.
     */
    private volatile      Playlist.PlaylistLoader loader;
    /**
     * Set only by a cancel intent and never reset in this class, so later actions on the same
     * instance see it too.
     */
    private volatile      boolean cancelled;
    private volatile      Playlist.PlaylistBuilder expander;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager(){
        super(Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.class.getSimpleName());
    }

    /**
     * Max age 0 makes loadPlaylist accept a file of any age; without this extra onHandleIntent
     * would apply its 24-hour default.
     */
    static Intent createLoadIntent(Context context, String filename){
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009381_58b73b7a6e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when it loads and is young enough; null covers cancel, failure,
     * stale, missing file and I/O error, each with its own status except cancel and failure, which
     * leave the caller's LOADING in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null){
        	try{
                // Taken before load, so time spent loading does not count toward the file's age.
                long timeNow = System.currentTimeMillis();
        		loader.load(this, filename);
        		if ((loader.isCancelled()) || (loader.isFailed())) {
        			return result;
        		}
        		long timeDeltaMillis = timeNow - loader.timestamp;
        		// Example: maxAgeMillis 86,400,000 and a timestamp 100,000 ms old gives delta
        		// 100,000, so FRESH; a timestamp after timeNow gives a negative delta and counts
        		// as STALE.
        		if ((maxAgeMillis <= 0) || ((timeDeltaMillis >= 0) && (timeDeltaMillis <= maxAgeMillis))) {
        			result = loader.getPlaylist(this);
        			setStatus(PlaylistStatus.FRESH);
        		} else {
        			setStatus(PlaylistStatus.STALE);
        		}
        	} catch (FileNotFoundException e) {
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException e) {
        		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
        	}
        }
        return result;
    }

    /**
     * Falls back to UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
     * stored text matches no enum constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw){
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREF_STATUS))){
            String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusStr);
        }
        return result;
    }

    /**
     * Equals PREFS_NAME followed by a dot, the start of every action name below.
     */
    public static String getPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    /**
     * Needs a playlist and a non-empty filename; otherwise it reports ERROR_SAVING without
     * touching the loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null){
            try{
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Clearing filename marks success, so the check below runs only when save threw an
                // IOException.
                filename = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (filename != null) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Carries the status name so receivers can tell which kind of failure or cancel occurred;
     * absent ids are left out of the intent rather than sent as null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Keeps the field and the stored value in step; other components read only the stored one.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        writeStatus(PREF_STATUS, aStatus);
    }

    private void writeStatus(String prop, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prop, value.name());
                // commit writes synchronously, so the status is visible to readStatus as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * EXPANDING counts as busy for both loading and saving. The answer is the last persisted value
     * only, so it stays as written even after this service stops.
     */
    static boolean isBusyLoading(ContextWrapper cw) {
        PlaylistStatus stat = readStatus(cw);
        return ((stat == PlaylistStatus.LOADING) || (stat == PlaylistStatus.EXPANDING));
    }

    static boolean isBusySaving(ContextWrapper cw) {
        PlaylistStatus stat = readStatus(cw);
        return ((stat == PlaylistStatus.SAVING) || (stat == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus stat = readStatus(cw);
        return (stat == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Must be set before any handler runs, because every broadcast dereferences it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy(){
        // A loader busy while SAVING is left to finish; otherwise a pending or running load is
        // marked cancelled. The builder is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))){
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent == null){
			return;
		}
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
            // Stored first, so isBusyLoading reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// 24 hours is 86,400,000 ms, used only when the request carries no max-age extra.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000L * 60 * 60 * 24)); // 24 hours
			if ((filename == null) || ("".equals(filename))){
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
				 return;
			}
			Playlist pl = loadPlaylist(filename, maxAgeMillis);
			// Checked after the load returns; a builder cancelled during an earlier expand on this
			// instance also routes here.
			if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
	            broadcastError(filename, null);
				return;
			}
			// The broadcast status tells why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
			// loader itself failed.
			if (pl == null){
				Intent routeIntent = new Intent(ACTION_PLAYLIST_NOT_LOADED);
				routeIntent.addCategory(Intent.CATEGORY_DEFAULT);
				routeIntent.putExtra(EXTRA_STATUS, status.name());
				routeIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(routeIntent);
			} else {
				// AudioService gets the playlist before it becomes current and before listeners
				// hear of it.
				AudioService.onPlaylistLoaded(pl);
				Intent routeIntent = new Intent(ACTION_PLAYLIST_LOADED);
				routeIntent.addCategory(Intent.CATEGORY_DEFAULT);
				setCurrentPlaylist(pl);
				routeIntent.putExtra(EXTRA_FILENAME, filename);
				routeIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
				broadcaster.sendBroadcast(routeIntent);
			}
			return;
		}

		// Rebuilds the current playlist with its id, title and metadata plus tracks read from four
		// string-array resources named by extras.
		if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlistToExpand = getCurrentPlaylist();
            String expandedPlaylistId = null;
            if (playlistToExpand != null){
                expandedPlaylistId = playlistToExpand.id;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Each of these extras must name an existing string-array; Resources.getStringArray
            // throws NotFoundException for an id that does not exist, and the default 0 is never a
            // valid resource id.
            int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String savePath = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty path turns saving off; a missing path leaves the flag as sent, and
            // savePlaylist then reports ERROR_SAVING for the null name.
            boolean saveAfterExpanding = ("".equals(savePath)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist pl = null;
            if (cancelled){
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, expandedPlaylistId);
                return;
            } else if (playlistToExpand != null) {
                Resources res = getResources();
                if (res != null) {
                    expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
                    if (expander != null){
                        String[] files = res.getStringArray(filesRes);
                        String[] titles = res.getStringArray(titlesRes);
                        String[] descriptions = res.getStringArray(descriptionsRes);
                        String[] trackTypes = res.getStringArray(trackTypesRes);
                        expander.author = playlistToExpand.author;
                        expander.copyright = playlistToExpand.copyright;
                        expander.category = playlistToExpand.category;
                        expander.imageUrl = playlistToExpand.imageUrl;
                        pl = expander
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }
            // Catches a cancel from onStartCommand that arrived while the builder was working.
            if ((expander != null) && (expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, expandedPlaylistId);
                return;
            }
            if (pl != null){
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told about the expanded playlist, which becomes current just
                // below.
                AudioService.onPlaylistExpanded(pl);
                if (pl != null){
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(pl);
                    resultIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcaster.sendBroadcast(resultIntent);
                }
                // Runs on the same worker thread right after expanding, so the status goes
                // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                if (saveAfterExpanding){
                    savePlaylist(pl, savePath);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, expandedPlaylistId);
            }
            return;
        }

        if (ACTION_SAVE.equals(action)) {
            // Set here as well as in savePlaylist; a null current playlist still ends as
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlistToSave = getCurrentPlaylist();
            String saveAfterPath = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlistToSave, saveAfterPath);
            return;
        }

        // The cancel was already applied in onStartCommand; super still queues the intent, so it
        // arrives here and is ignored.
        if (ACTION_CANCEL.equals(action)) {
            return;
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){
        if (intent != null){
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)){
                cancelled = true;
                if (loader != null){
                    // The loader state is set directly rather than through a method call.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null){
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Key of the single status entry inside the PREFS_NAME preferences file.
     */
    private static final String PREF_STATUS = "STATUS";
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager";

    private static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009381_58b73b7a6e.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys serve requests and results alike; for example, EXTRA_FILENAME names the file in a
     * LOAD intent and again in the LOADED, NOT_LOADED, SAVED and ERROR broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
