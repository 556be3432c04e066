/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: onHandleIntent
 * loads a playlist from a file, expands the current playlist from string-array resources, or saves
 * it. It drives a Playlist.PlaylistLoader or Playlist.PlaylistBuilder and reports each outcome
 * through local broadcasts. Every status change goes to the volatile status field and to private
 * shared preferences, so other components can poll it through readStatus, isLoading, isExpanding
 * and isSaving. The static currentPlaylist is shared state: load and expand results set it, and
 * expand and save read it. Cancel intents are caught in onStartCommand on the main thread, so they
 * can stop a loader or builder while a queued job is running.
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

public class Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager extends IntentService {
	public Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager() {
		super("Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager");
	}

	/**
	 * Static, so it outlives each service instance; set by broadcastLoaded, broadcastExpanded and
	 * setCurrentPlaylist, and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These volatile fields are written on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread, so cancellation sees the live loader and builder.
	 */
	private volatile Playlist.PlaylistLoader storage;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a cancel intent and never cleared here, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value written to preferences; broadcastError and broadcastNotLoaded send
	 * its name to receivers.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Builds an explicit LOAD intent with a max age of 0, which turns off the staleness check in
	 * loadPlaylist because that check needs a positive max age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.ACTION_LOAD, null, context,
				Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.class);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when the status becomes FRESH; it returns null on cancel, failure,
	 * stale data, a missing file or an IO error. On cancel or failure no status is set, so it
	 * stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
		Playlist ret = null;

		try {
			this.storage = new Playlist.PlaylistLoader();
			if(null == this.storage) {
				return ret;
			}

			// The time is taken before load() runs, so the age is measured from when the load
			// started.
			long currentTimeMillis = System.currentTimeMillis();
			this.storage.load(this, filename);
			if(this.storage.isCancelled() || this.storage.isFailed()) {
				// Cancelled or failed: nothing to return.
			} else {
				long age = currentTimeMillis - this.storage.timestamp;
				// Example: with a max age of 86400000 and a file stamped 90000000 ms ago, age
				// exceeds the limit and the result is STALE with null returned. A timestamp in the
				// future gives a negative age, which also counts as stale.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					ret = this.storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}

		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return ret;
	}

	/**
	 * Reads the status that saveStatus writes, from the same preferences file. A status that was
	 * never written yields UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		// The preferences file name is PREFIX without its trailing dot; it must match the name
		// used in saveStatus or the two would use different files.
		final SharedPreferences prefs = context.getSharedPreferences(com.bravetia.rusv.russianbible.app2021
				.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.getPrefix().substring(0,
						com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
								.getPrefix().length() - 1), Context.MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains("STATUS")) {
				ret = PlaylistStatus.valueOf(prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return ret;
	}

	/**
	 * Ends with a dot so that action names can be appended directly.
	 */
	private static final String PREFIX =
			"com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a.PlaylistManager.";
	public static String getPrefix() { return PREFIX; }

	/**
	 * Broadcast actions take the form PREFIX + "broadcast." + name; receivers must register these
	 * exact strings.
	 */
	private static final String PLAYLIST_LOADED =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "broadcast" + "." +
					"PLAYLIST_LOADED";
	private static final String PLAYLIST_SAVED =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "broadcast" + "." +
					"PLAYLIST_SAVED";
	private static final String PLAYLIST_NOT_LOADED =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "broadcast" + "." +
					"PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "broadcast" + "." +
					"PLAYLIST_EXPANDED";
	private static final String ERROR =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "broadcast" + "." +
					"ERROR";

	private static final String EXTRA_STATUS =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Action strings take the form PREFIX + "action." + name, and onHandleIntent and
	 * onStartCommand compare against them.
	 */
	private static final String ACTION_LOAD =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "action" + "." + "LOAD";
	private static final String ACTION_EXPAND =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "action" + "." + "EXPAND";
	private static final String ACTION_CANCEL =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "action" + "." +
					"CANCEL";
	private static final String ACTION_SAVE =
			com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PREFIX + "action" + "." +
					"SAVE";

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * A null playlist or a null or empty filename skips the save and falls through to
	 * ERROR_SAVING. Success returns early, so the error path below runs only on bad input or an
	 * IOException. It replaces storage with a loader that holds the playlist, which onDestroy
	 * spares while the status is SAVING.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if((null != playlist) && (null != filename) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (null == storage) {
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, (String)null);
	}

	/**
	 * The field is set before preferences are written, so a broadcast sent right after carries the
	 * new status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREFIX.substring(0,
				PREFIX.length() - 1), MODE_PRIVATE);
		if (null != prefs) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString(key, value.name());
				// commit() writes synchronously on the worker thread, so a readStatus call made
				// after this returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so every caller sets the error status first. Filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistID) {
		final Intent intent = new Intent();
		intent.setAction(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_STATUS,
				status.name());
		if(null != filename)
			intent.putExtra(EXTRA_FILENAME, filename);
		if(null != playlistID)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	/**
	 * EXPANDING also counts as saving, since an expand job may end with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any broadcast method runs; onCreate runs before the first intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel a loader that is still working, unless the playlist
		// is being saved.
		if((PlaylistStatus.SAVING != status) && (null != storage) &&
				(storage.isPending() || storage.isRunning())) {
			// The loader's state is set directly rather than through a method; the running load is
			// expected to see CANCELLED through isCancelled().
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if(null != expander) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// If the intent holds the command to load
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A LOAD intent without this extra uses 86400000 ms, that is one day, as its
				// staleness limit.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				Playlist pl = null;

				if(null != filename && !"".equals(filename)) {
					pl = loadPlaylist(filename, maxAgeMillisecs);

					// The cancelled flag is set by a cancel request in
					// onStartCommand(). In that case we quit without
					// broadcasting the playlist.
					if( this.cancelled || ((null != this.storage) &&
							this.storage.isCancelled()) ||
							((null != this.expander) && this.expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
					} else if (null != pl) {
						// AudioService is told before the broadcast, and broadcastLoaded also sets
						// currentPlaylist.
						AudioService.onPlaylistLoaded(pl);
						broadcastLoaded(pl, filename);
					} else {
						// If playlist could not be loaded.
						broadcastNotLoaded(filename);
					}
				} else {
					// Reached only when the filename is null or empty; no load is attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null);
				}

			} else if (com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expanding works on whatever playlist a previous load, expand or
				// setCurrentPlaylist left in currentPlaylist.
				final Playlist playlist = getCurrentPlaylist();

				if(null == playlist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
					return;
				}
				final String playlistId = playlist.id;
				// All four resource ids must be supplied; a missing extra defaults to 0, which is
				// not a valid resource id for getStringArray.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the save extra true the
				// save is attempted and savePlaylist reports ERROR_SAVING for the null name.
				final boolean saveAfterExpanding =
						(!"".equals(filename)) && intent.getBooleanExtra
								(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist pl = null;

				// A cancel already received stops the job before any resources are read.
				if(cancelled) {
					// Set by a cancel request in onStartCommand().
					// Quit without expanding or saving.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError((String)null, playlist.id);
					return;
				} else if(null != playlist) {
					Resources res = getResources();
					if (null != res) {
						expander = new Playlist.PlaylistBuilder(
								playlist.id, playlist.title);
						if (null != expander) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray
									(descriptionsResId);
							String[] trackTypes = res.getStringArray
									(trackTypesResId);
							// Metadata is copied from the current playlist so the expanded
							// playlist keeps it; only the tracks come from the four arrays.
							expander.creator = playlist.creator;
							expander.info = playlist.info;
							expander.annotation = playlist.annotation;
							expander.date = playlist.date;
							pl = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// The builder reports cancelled when a cancel request
				// arrived while expanding.
				if( (null != expander) && expander.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError((String)null, playlistId);
				} else {
					if (null != pl) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(pl);
						if (null != pl) {
							broadcastExpanded(pl);
						}

						// Saves the newly built playlist, which broadcastExpanded has already made
						// the current one.
						if (saveAfterExpanding) {
							savePlaylist(pl, filename);
						}
					} else {
						// If playlists could not be expanded.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, playlistId);
					}
				}
			} else if (com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.ACTION_SAVE.equals(action)) {
				// Set before reading the playlist; savePlaylist sets SAVING again when the inputs
				// are valid, or ERROR_SAVING when they are not.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	private void broadcastLoaded(Playlist pl, String filename) {
		final Intent intent = new Intent();
		intent.setAction(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so a receiver that calls getCurrentPlaylist gets the newly loaded
		// playlist.
		setCurrentPlaylist(pl);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_FILENAME, filename);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist pl) {
		final Intent intent = new Intent();
		intent.setAction(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(pl);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_PLAYLIST_ID, pl.id);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The status sent tells why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING, or LOADING when
	 * the loader failed without an exception.
	 */
	private void broadcastNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_STATUS,
				status.name());
		intent.putExtra(com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager
				.EXTRA_FILENAME,
				filename);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if((null != intent) &&
				com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008245_5ccfe0757a_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {

			// Flag the cancellation and stop any loader or builder
			// that is still running.
			this.cancelled = true;

			if(null != storage) {
				storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if(null != expander) {
				expander.cancel();
			}

			stopSelf();
		}
		// The cancel intent is still queued by the superclass; onHandleIntent takes no action for
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
