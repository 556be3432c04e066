/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It reports
 * progress as a PlaylistStatus kept in SharedPreferences and reports results as local broadcasts.
 * onHandleIntent picks the work by action: load reads a file with PlaylistLoader, checks its age
 * and hands it to AudioService; expand rebuilds the current playlist from string-array resources
 * with PlaylistBuilder and can then save it; save writes the current playlist. A cancel intent is
 * acted on in onStartCommand on the main thread, which sets flags that the worker checks after
 * each step. The static currentPlaylist links the steps: load and expand set it, and expand and
 * save read it.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614009496_3447498f8c_PlaylistManager extends IntentService {

    /**
     * onHandleIntent does the work for load, save and expand; cancel does its work in
     * onStartCommand instead.
     */
    public static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.action.EXPAND";

	/**
	 * Result actions go out through LocalBroadcastManager, so only receivers registered in this
	 * process get them.
	 */
	public static final String INTENT_RESULT_ACTION_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String INTENT_RESULT_ACTION_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String INTENT_RESULT_ACTION_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.ERROR";
	public static final String INTENT_RESULT_ACTION_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String INTENT_RESULT_ACTION_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * The STATUS extra carries a PlaylistStatus constant's name as a string.
	 */
	public static final String INTENT_RESULT_ERROR_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";

	public static final String INTENT_EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	public static final String INTENT_EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String INTENT_EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    public static final String INTENT_EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String INTENT_EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Also names the SharedPreferences file that holds the persisted status.
     */
    private static final String TAG = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

	/**
	 * Copy of the last status set by this instance. The static getStatus reads the preferences
	 * instead, so it also sees status written by earlier instances.
	 */
	private volatile PlaylistStatus status;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
	 * cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;

    /**
     * Set only by a cancel intent. Once true, it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Shared across instances. The loaded and expanded broadcast helpers and setCurrentPlaylist
     * write it; expand and save read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Shoutcastradio_1614009496_3447498f8c_PlaylistManager() {
        super("Shoutcastradio_1614009496_3447498f8c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist. If the extra were absent,
	 * onHandleIntent would use a one-day limit instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadPlaylistIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009496_3447498f8c_PlaylistManager.class);
		loadPlaylistIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
		loadPlaylistIntent.putExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadPlaylistIntent;
	}
	
	/**
	 * Returns null when the loader is cancelled or failed, when the file is too old, or on an I/O
	 * error; on success the status becomes FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		// This local shadows the field. It is set only on the stale, not-found and I/O-error paths
		// and is applied once at the end.
		PlaylistStatus status = null;
		Playlist playlist = null;
		
		// The loader is kept in the field so that onStartCommand and onDestroy can cancel it while
		// load blocks.
		playlistLoader = new Playlist.PlaylistLoader();
		
		if (playlistLoader != null) {
		    try {
				// The age is measured from before the load starts, so a slow read does not count
				// toward the age.
				long startTime = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
					// An early return leaves the status at LOADING. The caller then decides
					// between a cancelled result and a not-loaded result.
					return playlist;
				} else {
					long lastModified = playlistLoader.timestamp;
					// Example: the file is stamped two hours before start and the max age is one
					// day. 7,200,000 is at most 86,400,000, so the playlist is fresh. A timestamp
					// later than startTime gives a negative value and counts as stale, unless
					// maxAgeMilliseconds is 0 or less.
					long elapsedTimeMilliseconds = startTime - lastModified;
					if (maxAgeMilliseconds <= 0 || (elapsedTimeMilliseconds >= 0 && elapsedTimeMilliseconds <= maxAgeMilliseconds)) {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						status = PlaylistStatus.STALE;
					}
				}
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
		}
		
		if (status != null) {
			setStatus(status);
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status field, which starts as UNKNOWN, so it is never null here. Null filename or
	 * id extras are simply left out.
	 */
	private void broadcastError(String filename, String playlistTitle) {
	    Intent broadcast = new Intent();
	    broadcast.setAction(INTENT_RESULT_ACTION_ERROR);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra(INTENT_RESULT_ERROR_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
		}
		if (playlistTitle != null) {
			broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistTitle);
		}
	    broadcastManager.sendBroadcast(broadcast);
	}
	
    /**
     * EXPANDING counts as both loading and saving here and in isSaving. An expand can end by
     * saving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009496_3447498f8c.PlaylistManager.";
    }

	static boolean isSaving(ContextWrapper contextWrapper) {
	    PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored string is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
	    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
	    SharedPreferences preferences = contextWrapper.getSharedPreferences(TAG, MODE_PRIVATE);
	    if (preferences != null && preferences.contains(KEY_STATUS)) {
	        String statusString = preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
	        playlistStatus = PlaylistStatus.valueOf(statusString);
	    }
	    return playlistStatus;
	}

	/**
	 * commit writes synchronously on the worker thread. The new status is therefore stored before
	 * any broadcast that follows setStatus.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(TAG, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set up before any intent is handled. Every broadcast helper depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this); 
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while saving, because savePlaylist reuses the playlistLoader
		// field for the write. The expander is cancelled whatever the status.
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
				// One day is the limit if the extra is absent; createLoadIntent always supplies 0.
				long maxAgeMilliseconds = DateUtils.DAY_IN_MILLIS;
                Playlist playlist = null;

				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				maxAgeMilliseconds = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, maxAgeMilliseconds);
				
				// A null or empty filename skips loading entirely and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Checks all three cancel sources. playlistExpander may be left over from an
					// earlier expand in this instance.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {	
						if (playlist != null) {
							// AudioService gets the playlist first. broadcastPlaylistLoaded then
							// makes it the current playlist before receivers are notified.
							AudioService.onPlaylistLoaded(playlist);
							broadcastPlaylistLoaded(filename, playlist);
						} else {
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist, expandedPlaylist;

                String expandedPlaylistName;

                String filename;
                boolean saveAfterExpanding = false;
                int titlesResId, descriptionsResId, filesResId, trackTypesResId;

				String[] titles;
                String[] descriptions;
                String[] files;
                String[] trackTypes;

                // Works on a snapshot, so a later setCurrentPlaylist call does not change this
                // run.
                playlist = currentPlaylist;

                expandedPlaylist = null;
                expandedPlaylistName = null;

                if (playlist != null) {
                    expandedPlaylistName = playlist.id;

                    // A missing extra yields 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                    // A null filename passes this check, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Keeps the old id and asset folder and copies the title, type,
                            // description and repeat mode. The tracks come only from the four
                            // arrays.
                            playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.assetFolder);
                            if (playlistExpander != null) {
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                files = resources.getStringArray(filesResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.title = playlist.title;
                                playlistExpander.type = playlist.type;
                                playlistExpander.description = playlist.description;
                                playlistExpander.repeatMode = playlist.repeatMode;
                                // The arrays go to addTracks in the order files, titles,
                                // descriptions, track types, not the order they were read in.
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel from onStartCommand during the build is checked before a null
                    // result, so it reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistName);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            broadcastPlaylistExpanded(expandedPlaylist);
                            // Saving comes after the expanded broadcast. The status moves
                            // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, expandedPlaylistName);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

                // Saves whichever playlist was loaded, expanded or set most recently. If it is
                // null, savePlaylist reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
		    final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistLoader != null) {
					// Sets the loader state field directly; load is expected to notice it and
					// stop.
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistExpander != null) {
				    playlistExpander.cancel();
                }
				
				// Stops the service right away, which leads to onDestroy and its cancellation
				// checks.
				stopSelf();
			}
		}		
		return super.onStartCommand(intent, flags, startId);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(INTENT_RESULT_ACTION_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Sets the current playlist before sending, so receivers that call getCurrentPlaylist
			// see it.
			setCurrentPlaylist(playlist);
			broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
			broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(INTENT_RESULT_ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(INTENT_RESULT_ACTION_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(INTENT_RESULT_ACTION_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Here the status tells why loading failed, for example STALE, NOT_FOUND or ERROR_LOADING,
		// or LOADING if the loader failed on its own.
		broadcast.putExtra(INTENT_RESULT_ERROR_STATUS, status.name());
		broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Only IOException is caught. Any other exception from save escapes onHandleIntent with the
	 * status left at SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces any loader kept from a load. onDestroy's SAVING check is there to protect
			// this writer.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
}
