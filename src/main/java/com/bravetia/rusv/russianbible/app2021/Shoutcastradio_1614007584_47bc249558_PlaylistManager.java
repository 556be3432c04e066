/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. onHandleIntent dispatches on the action.
 * Load reads a saved playlist through PlaylistLoader and checks its age. Expand rebuilds the
 * current playlist's details with tracks from four string-array resources through PlaylistBuilder,
 * and can then save the result. Save writes the current playlist to a file. The static
 * currentPlaylist carries the result from one intent to the next. Every status change is also
 * written to SharedPreferences, so the static helpers can report progress without a service
 * instance. Cancel intents are caught in onStartCommand on the main thread, so they can stop a
 * loader or expander that the worker is still running.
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

public class Shoutcastradio_1614007584_47bc249558_PlaylistManager extends IntentService {
    public static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007584_47bc249558.PlaylistManager.";

    public static final String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";

    /**
     * SharedPreferences file that holds only the last status under KEY_STATUS; writeStatus writes
     * it and readStatus reads it.
     */
    public static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007584_47bc249558.PlaylistManager";

    public static final String KEY_STATUS = "STATUS";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    public static final String EXTRA_MEDIA_URLS_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    public static final String EXTRA_TRACK_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    public static final String EXTRA_TRACK_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public static final String CATEGORY = "android.intent.category.DEFAULT";

    /**
     * Static, so it outlives each service instance and is shared with static callers. It is set
     * only after a successful load or expand, and both EXPAND and SAVE start from it, so with
     * nothing loaded they end in an error.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread to cancel the running work.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistBuilder playlistExpander;

    /**
     * Set on the main thread by a cancel intent and read by the worker during load and expand.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast send its
     * name, so it must be updated before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1614007584_47bc249558_PlaylistManager() {
        super("Shoutcastradio_1614007584_47bc249558_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept a saved playlist of any age, unlike the default
     * that onHandleIntent uses when the extra is absent.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1614007584_47bc249558_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and
     * the file is young enough; otherwise it returns null. Status becomes FRESH, STALE, NOT_FOUND
     * or ERROR_LOADING. A cancelled or failed loader that throws nothing leaves the status
     * unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return null;
        }

        PlaylistStatus status;
        Playlist playlist = null;

        try {
            // The time is taken before loading, so the time the load itself takes does not count
            // toward the file's age.
            final long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);

            if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                // For example, a timestamp 5000 ms before now with maxAge 3000 gives age 5000,
                // which is STALE. A timestamp in the future gives a negative age, which is also
                // stale.
                final long age = now - playlistLoader.timestamp;

                // a non-positive max age accepts any saved playlist
                if (maxAge > 0L && (age < 0L || age > maxAge)) {
                    updateStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = playlistLoader.getPlaylist(this);
                updateStatus(PlaylistStatus.FRESH);
            }
            return playlist;
        } catch (FileNotFoundException e) {
            // This local status hides the field of the same name; the two catch blocks set it for
            // the single updateStatus call below.
            status = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }

        // Only the catch paths get here, because the try block returns on every other path.
        updateStatus(status);

        return playlist;
    }

    /**
     * Gives UNKNOWN when no status has been stored. valueOf expects a constant name, which
     * writeStatus supplies by storing name().
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
     * without touching the loader. Otherwise the status moves from SAVING to SAVED or
     * ERROR_SAVING, and a matching broadcast follows.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        updateStatus(PlaylistStatus.SAVING);

        // Replacing the loader field lets a later cancel or onDestroy see the saver. onDestroy
        // leaves it running while the status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(CATEGORY);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

	/**
	 * Keeps the field and the stored value in step. commit writes synchronously, so the static
	 * helpers read the new value as soon as this returns.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(KEY_STATUS, status);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, status.name());
		editor.commit();
	}

	/**
	 * The STATUS extra is always present; the filename and playlist id are added only when given.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(CATEGORY);

		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read only the persisted status, so they give the last written value even when
	 * no service is running.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// All broadcasts go through this manager, so only receivers inside the app process get
		// them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is marked cancelled only when no save is under way; the expander is cancelled
		// whenever it is pending or running.
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isRunning() || playlistLoader.isPending())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (this.playlistExpander != null && (playlistExpander.isRunning()
				|| playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole attempt.
            updateStatus(PlaylistStatus.LOADING);

			final String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
			// Without the extra, the max age is 86400000 ms, which is 24 hours.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
		    if (filename != null && !"".equals(filename)) {
			    final Playlist playlist = loadPlaylist(filename, maxAge);

			    // Even a playlist that loaded is reported as CANCELLED_LOADING if the cancel flag
			    // is set or if either worker reports itself cancelled.
			    if (!cancelled && (this.playlistLoader == null
					    || !this.playlistLoader.isCancelled())
					    && (this.playlistExpander == null
					    || !this.playlistExpander.isCancelled())) {

				    if (playlist != null) {
                        if (playlist != null) {
						    // AudioService gets the playlist before currentPlaylist changes and
						    // before receivers hear the broadcast.
						    AudioService.onPlaylistLoaded(playlist);
						    final Intent broadcast = new Intent();
						    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						    broadcast.addCategory(CATEGORY);

						    currentPlaylist = playlist;

						    broadcast.putExtra(EXTRA_FILENAME, filename);
						    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						    broadcastManager.sendBroadcast(broadcast);
					    }
				    } else {
					    // The STATUS extra here is STALE, NOT_FOUND or ERROR_LOADING, or still
					    // LOADING when the loader ended cancelled or failed without throwing.
					    final Intent broadcast = new Intent();
					    broadcast
							    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					    broadcast.addCategory(CATEGORY);

					    broadcast.putExtra(EXTRA_STATUS, status.name());
					    broadcast.putExtra(EXTRA_FILENAME, filename);

					    broadcastManager.sendBroadcast(broadcast);
				    }
			    } else {
				    updateStatus(PlaylistStatus.CANCELLED_LOADING);
				    broadcastError(filename, null);
			    }

		    } else {
			    // A missing or empty filename is treated as a load error, and the error broadcast
			    // carries whatever filename was given.
			    updateStatus(PlaylistStatus.ERROR_LOADING);
			    broadcastError(filename, null);
		    }
	    } else if (ACTION_EXPAND.equals(action)) {

	        updateStatus(PlaylistStatus.EXPANDING);

			// The expanded playlist is built from the current one, so expanding requires an
			// earlier successful load or expand.
			final Playlist oldPlaylist = currentPlaylist;

			if (oldPlaylist != null) {
				final String playlistId = oldPlaylist.id;
				Playlist playlist = null;
				final int urlRes = intent.getIntExtra(EXTRA_MEDIA_URLS_RES_ID, 0);
				final int tracksRes = intent.getIntExtra(EXTRA_TRACK_TITLES_RES_ID, 0);
				final int descrRes = intent.getIntExtra(EXTRA_TRACK_DESCRIPTIONS_RES_ID, 0);
				final int typesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String nextFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a filename that is not empty. A missing filename
				// passes this test and then gives ERROR_SAVING inside savePlaylist.
				final boolean save = !"".equals(nextFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// A cancel that arrived before the build gives CANCELLED_EXPANDING, with the old
				// playlist's id.
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.id);
					return;
				} else {
				    final Resources res = getResources();

                    if (res != null) {
	                    // The builder keeps the old id and title and copies creator, info,
	                    // annotation and image. The result therefore replaces the old playlist
	                    // under the same id, with tracks taken from the four arrays.
	                    playlistExpander = new Playlist.PlaylistBuilder(
			                    oldPlaylist.id, oldPlaylist.title);

						if (playlistExpander != null) {
							final String[] mediaUrls = res.getStringArray(urlRes);
							final String[] trackTitles = res.getStringArray(tracksRes);
							final String[] descriptions = res.getStringArray(descrRes);
							final String[] trackTypes = res
									.getStringArray(typesRes);

							playlistExpander.creator = oldPlaylist.creator;
                            playlistExpander.info = oldPlaylist.info;
                            playlistExpander.annotation = oldPlaylist.annotation;
                            playlistExpander.image = oldPlaylist.image;
							playlist = playlistExpander.addTracks(mediaUrls,
									trackTitles, descriptions, trackTypes
									)
									.build();
						}
					}
				}

				// A cancel from onStartCommand or onDestroy during the build takes precedence over
				// any playlist that was built.
				if (this.playlistExpander != null
						&& this.playlistExpander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
                    updateStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						final Intent broadcast = new Intent();
						broadcast
								.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(CATEGORY);

						// Replacing the current playlist means a later SAVE intent writes the
						// expanded version.
						currentPlaylist = playlist;
						broadcast
								.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// The save runs after the expanded broadcast, so the status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					if (save) {
						savePlaylist(playlist, nextFilename);
					}
				} else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
            updateStatus(PlaylistStatus.SAVING);

            // A null current playlist makes savePlaylist report ERROR_SAVING.
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
			// nothing here, handled by onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
                    playlistExpander.cancel();
				}

				// stopSelf ends the service, which runs onDestroy.
				stopSelf();
			}
		}

		// The super call queues every intent, including CANCEL, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
