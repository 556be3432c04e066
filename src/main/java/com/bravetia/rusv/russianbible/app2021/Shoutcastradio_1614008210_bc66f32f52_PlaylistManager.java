/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome to the app through local broadcasts. Every step records its progress
 * through setStatus, which persists the status to shared preferences, so the static isLoading,
 * isSaving and isExpanding helpers can query it from any context. A successful load or expand
 * becomes the static current playlist, which later expand and save requests read. A cancel request
 * is acted on in onStartCommand on the main thread: it sets volatile flags and cancels the loader
 * or expander, and the worker checks these after its current step.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service. Playlist loading or expanding will be handled in this service. It
 * will communicate with the current activity by sending local broadcasts.
 */
public class Shoutcastradio_1614008210_bc66f32f52_PlaylistManager extends IntentService {

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel work in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * In-memory copy of the status that setStatus also persists; the broadcasts send its name as
	 * the status extra.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand, and only to true, when a cancel request arrives.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives a single service instance and can be reached through
	 * getCurrentPlaylist from outside the service.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1614008210_bc66f32f52_PlaylistManager() {
		super("Shoutcastradio_1614008210_bc66f32f52_PlaylistManager");
	}
	
	/**
	 * Puts a max age of 0 in the intent, which loadPlaylist treats as no limit. Without this
	 * extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent=new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1614008210_bc66f32f52_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null on every path except a fresh load. That covers cancellation, loader failure, a
	 * stale file, a missing file and an IO error. When the loader reports cancelled or failed
	 * without throwing, no status is set here. Example: with maxAgeMillis 86400000 and a timestamp
	 * 90000000 ms before now, age exceeds the limit, so the status becomes STALE and null is
	 * returned. A negative age, meaning a timestamp later than now, is also treated as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist=null;
		loader=new Playlist.PlaylistLoader();
		if (loader!=null) {
			try {
				// Taken before load, so the age is measured from the start of the request.
				long now=System.currentTimeMillis();	
					loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age=(now-loader.timestamp);
					if (maxAgeMillis<=0L || (age>=0 && age<=maxAgeMillis)) {
						playlist=loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the persisted status, so it needs only a context and no running service. Returns
	 * UNKNOWN if nothing has been stored. A stored name that matches no constant would make
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper host) {
		PlaylistStatus status=PlaylistStatus.UNKNOWN;
		SharedPreferences prefs=host.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if ((prefs!=null) && prefs.contains(PREF_STATUS)) status=PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	
	/**
	 * Shared prefix for the action and broadcast names, so receivers filter on these exact
	 * strings.
	 */
	public static String getActionPrefix() {
		return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager.";
	}
	
	private static final String ACTION_LOAD = getActionPrefix()+"action.LOAD";
	private static final String ACTION_SAVE = getActionPrefix()+"action.SAVE";
	private static final String ACTION_EXPAND = getActionPrefix()+"action.EXPAND";
	private static final String ACTION_CANCEL = getActionPrefix()+"action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()+"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()+"broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = getActionPrefix()+"broadcast.ERROR";

	/**
	 * Extra keys use their own prefix, not getActionPrefix, and receivers must match these exact
	 * strings.
	 */
	private static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String SHARED_PREFS_NAME="com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008210_bc66f32f52.PlaylistManager";
	private static final String PREF_STATUS="STATUS";

	
	static boolean isExpanding(ContextWrapper host) {
		return readStatus(host)==PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Counts EXPANDING as loading as well. isSaving below does the same, since an expand may end
	 * in a save.
	 */
	static boolean isLoading(ContextWrapper host) {
		PlaylistStatus status=readStatus(host);
		return (status==PlaylistStatus.LOADING
				|| status==PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper host) {
		PlaylistStatus status=readStatus(host);
		return (status==PlaylistStatus.SAVING
				|| status==PlaylistStatus.EXPANDING);
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it wraps the playlist in a new loader stored in the shared field, so
	 * onDestroy can see it, and sends the saved broadcast only after save returns without an
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist==null || filename==null || filename.equals("")) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader=new Playlist.PlaylistLoader(playlist);
			if (loader!=null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename,null);
				}
			}
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager=LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Does not cancel the loader while the status is SAVING, so a save in progress is not marked
	 * cancelled when the service is destroyed. The expander is cancelled only if it is pending or
	 * running.
	 */
	@Override
	public void onDestroy() {
		if (status!=PlaylistStatus.SAVING) {
			if (loader!=null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander!=null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename=intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives a one-day limit, while createLoadIntent passes 0, meaning
				// no limit.
				long maxAgeMillis=intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename!=null && !filename.equals("")) {
					Playlist playlist=loadPlaylist(filename, maxAgeMillis);
					// Checked after loading returns, so a cancel that arrived during the load is
					// reported as CANCELLED_LOADING instead of as a loaded or not-loaded result.
					if (cancelled || (loader!=null &&loader.isCancelled()) || (expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
						return;
					}
					if (playlist!=null) broadcastPlaylistLoaded(filename,playlist);
					else {
						// The not-loaded broadcast carries the status, for example STALE or
						// NOT_FOUND, so the receiver can tell why no playlist came back.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field. Expanding requires a playlist that an
				// earlier load or expand made current.
				Playlist currentPlaylist=getCurrentPlaylist();
				if (currentPlaylist!=null) {
					String currentPlaylistId=currentPlaylist.id;
					// All four resource ids default to 0 when missing, and getStringArray throws
					// Resources.NotFoundException for id 0, so callers must supply every id.
					int filesResId=intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId=intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId=intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId=intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename=intent.getStringExtra(EXTRA_FILENAME);
					// Saving is skipped when the flag is absent or the filename is empty. A null
					// filename passes this check, but savePlaylist then reports ERROR_SAVING.
					boolean saveAfter=!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist=null;
					// Checked before building, so a cancel that arrived earlier avoids reading the
					// resources.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,currentPlaylistId);
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander=new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
							if (expander!=null) {
								String[] files=resources.getStringArray(filesResId);
								String[] titles=resources.getStringArray(titlesResId);
								String[] descriptions=resources.getStringArray(descriptionsResId);
								String[] trackTypes=resources.getStringArray(trackTypesResId);
								expander.description=currentPlaylist.description;
								expander.genre=currentPlaylist.genre;
								expander.author=currentPlaylist.author;
								expander.language=currentPlaylist.language;
								expandedPlaylist = expander.addTracks(files,titles,descriptions,trackTypes).build();
							}
						}
					}
					
					// Catches a cancel from onStartCommand that happened while the tracks were
					// being added.
					if (expander!=null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,currentPlaylistId);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The listener gets the expanded playlist, which
						// broadcastPlaylistExpanded then makes current.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);					
						// Runs after the expanded broadcast, so listeners hear of the expansion
						// before the save result or a save error.
						if (saveAfter) savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}


	/**
	 * commit writes synchronously, so a readStatus call right after setStatus sees the new value.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs=getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs!=null) {
			SharedPreferences.Editor editor=prefs.edit();
			if (editor!=null) {
				editor.putString(name, status.name());
				editor.commit();
			}
		}
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status=newStatus;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * A cancel must act here because onHandleIntent is busy with the earlier intent on the worker
	 * thread. The cancel intent is still queued through super and reaches onHandleIntent later,
	 * where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent!=null) {
			String action=intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled=true;
				if (loader!=null) loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander!=null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Always includes the current status. The filename and playlist id are added only when known,
	 * so receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String currentPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) intent.putExtra(EXTRA_FILENAME, filename);
		if (currentPlaylistId!=null) intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Sets the current playlist before sending, so a receiver that calls getCurrentPlaylist gets
	 * the expanded one.
	 */
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist!=null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(expandedPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}		
	}

	
	/**
	 * Notifies AudioService first, then makes the playlist current, then broadcasts the filename
	 * and the playlist id.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist!=null) {
			AudioService.onPlaylistLoaded(playlist);
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}		
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist=playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

}
