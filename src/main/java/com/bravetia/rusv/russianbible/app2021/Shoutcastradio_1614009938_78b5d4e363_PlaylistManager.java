/*
 * A background IntentService that loads, expands and saves playlists one request at a time on its
 * worker thread, and reports each outcome through local broadcasts. A load request reads a
 * playlist through Playlist.PlaylistLoader, checks its age, stores it in the static
 * currentPlaylist and passes it to AudioService. An expand request rebuilds that stored playlist
 * with tracks from four string-array resources and can then save it. A save request writes
 * currentPlaylist to a URI. Each status change goes both to a volatile field and to private shared
 * preferences, so other components can query it through the static helpers; cancellation arrives
 * through onStartCommand and sets flags the worker checks between steps.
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
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1614009938_78b5d4e363_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = getPrefix() + "action.";
	final static String BROADCAST_PREFIX = getPrefix() + "broadcast.";
	final static String EXTRA_PREFIX = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.";

	private final static String PREFERENCES_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009938_78b5d4e363.PlaylistManager";

	/**
	 * Shared across service instances and callers: an expand request works only on whatever the
	 * last successful load, expand or setCurrentPlaylist stored here.
	 */
	private static Playlist currentPlaylist = null;

	final static String ACTION_LOAD = ACTION_PREFIX  + "LOAD";
	final static String ACTION_EXPAND = ACTION_PREFIX  + "EXPAND";
	final static String ACTION_SAVE = ACTION_PREFIX  + "SAVE";
	final static String ACTION_CANCEL = ACTION_PREFIX  + "CANCEL";

	private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX  + "PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX  + "PLAYLIST_EXPANDED";
	private final static String BROADCAST_ERROR = BROADCAST_PREFIX  + "ERROR";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	final static String STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** creates the static intent for playlist loading */
	static Intent createLoadIntent(Context context, String playlistUri) {
		// A max age of 0 turns off the staleness check in loadPlaylist, so a playlist of any age
		// is accepted.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614009938_78b5d4e363_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, playlistUri);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	public Shoutcastradio_1614009938_78b5d4e363_PlaylistManager() {
		super("Shoutcastradio_1614009938_78b5d4e363_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	/**
	 * Volatile because onStartCommand and onDestroy cancel these from the main thread while the
	 * worker thread is using them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder builder;

	/**
	 * Set only by a cancel request and not reset here, so it stays true for the rest of this
	 * service instance's life.
	 */
	private volatile boolean cancelled;


	@Override
	public void onDestroy() {

		// While saving, the loader is the object writing the file, so it is left running; a
		// pending or running builder is still cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	/**
	 * @see IntentService#onHandleIntent(Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the URI check, so an empty or missing URI ends as
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String uri = intent.getStringExtra(EXTRA_FILENAME);

				// Without the extra, a playlist older than one day (86,400,000 ms) counts as
				// stale.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if (uri == null || "".equals(uri)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(uri, null);
					return;
				}

				Playlist p = loadPlaylist(uri, maxAge);

				// Checked after the load because a cancel request can arrive while loadPlaylist
				// runs; a cancelled builder from an earlier expand also ends the load here.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (builder != null && builder.isCancelled())
						) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(uri, null);
					return;
				}

				if (p != null) {

					// Playlist has been loaded: broadcast to listening Activitys
					if (p != null) {

						AudioService.onPlaylistLoaded(p);
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						broadcastIntent.putExtra(EXTRA_FILENAME, uri);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					return;
				} else {
					// The status name lets listeners tell STALE, NOT_FOUND and ERROR_LOADING
					// apart; a loader that only reports failure leaves the status at LOADING.
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, uri);
					broadcastManager.sendBroadcast(broadcastIntent);

					return;
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// With no stored playlist there is nothing to expand, so the outer else reports
				// ERROR_EXPANDING with no id.
				Playlist incomplete = currentPlaylist;
				String id = null;
				if (incomplete != null) {
					id = incomplete.id;

					int stringsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String uri = intent.getStringExtra(EXTRA_FILENAME);

					// A missing filename gives null, and "".equals(null) is false, so doSave can
					// be true with a null URI; savePlaylist then reports ERROR_SAVING.
					boolean doSave = (!"".equals(uri)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					final Playlist p;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, incomplete.id);
						return;
					} else if (incomplete == null) {
						p = null;
					} else {
						Resources r = getResources();
						if (r == null) {
							p = null;
						} else {
							// The new builder keeps the stored playlist's id and title, and the
							// lines below copy its other metadata, so only the tracks change.
							builder = new Playlist.PlaylistBuilder(incomplete.id, incomplete.title);
							if (builder == null) {
								p = null;

							} else {
								String[] sFiles = r.getStringArray(stringsResId);
								String[] sTitles = r.getStringArray(titlesResId);
								String[] sDescriptions = r.getStringArray(descriptionsResId);
								String[] sTracks = r.getStringArray(trackTypesResId);

								builder.description = incomplete.description;
								builder.version = incomplete.version;
								builder.author = incomplete.author;
								builder.date = incomplete.date;

								// The four arrays are passed together as parallel lists of files,
								// titles, descriptions and track types.
								p = builder.addTracks(sFiles, sTitles, sDescriptions, sTracks).build();
							}
						}
					}

					// Checked after build because a cancel request can reach the builder while
					// tracks are being added.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(p);

						if (p != null) {
							// Playlist has been expanded: broadcast to
							// listening Activities
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving happens after the expanded broadcast, so listeners see EXPANDED
						// first and then SAVED or an error.
						if (doSave) {
							savePlaylist(p, uri);
						}
						return;
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or empty filename makes savePlaylist broadcast
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent
						.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so these
				// flags reach a request that is already running on the worker thread.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent is still queued here and reaches onHandleIntent, which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String uri, long maxAgeMillisecs) {

		loader = new Playlist.PlaylistLoader();
		Playlist p = null;
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();

				loader.load(this, uri);

				if (loader.isCancelled() || loader.isFailed()) {
					return p;
				}

				// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age
				// exceeds maxAge and the result is STALE and null; a negative age from a timestamp
				// in the future is also stale.
				long age = now - loader.timestamp;
				if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return p;
				} else {
					p = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}

	 		} catch (FileNotFoundException e) {

				// Caught before IOException because FileNotFoundException is its subclass, giving
				// a separate NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {

				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
	 	}

 		return p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * These helpers read the persisted status, so they work from any context even when the service
	 * is not running, and they report the last stored value.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isBusyLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isBusySaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);

		// EXPANDING counts as busy saving because an expand request can end with a save.
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	private void savePlaylist(Playlist p, String uri) {
		boolean saved =  false;

		if (p != null && uri != null && !"".equals(uri)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader is replaced by one wrapping the playlist, and the SAVING status keeps
			// onDestroy from cancelling it.
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, uri);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(uri);
				saved = true;
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		// Any path that does not reach a successful save, including a null playlist, null or empty
		// URI or an IOException, ends as ERROR_SAVING with an error broadcast.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(uri, null);
		}
	}

	private void broadcastSaved(String uri) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, uri);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisting the status lets the static getStatus helpers see it from outside this
		// instance.
		saveStatus(STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value) {

		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings == null) {
			return;
		}

		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) {
			return;
		}

		editor.putString(key, value.name());
		// commit writes synchronously on the worker thread, so the stored status is up to date
		// before the broadcast that usually follows.
		editor.commit();
	}

	private void broadcastError(String uri, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The extra carries the current status, so callers set the status before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (uri != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, uri);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	public static String getPrefix() {
		// Builds the prefix used by the action and broadcast names, for example ACTION_LOAD ends
		// in PlaylistManager.action.LOAD.
		return "com.bravetia.rusv.russianbible.app2021" + "." + "Shoutcastradio_1614009938_78b5d4e363" + '.' + "PlaylistManager.";
	}


	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings == null) {
			return status;
		}
		// Without a stored key the result stays UNKNOWN, which is what a fresh install reports.
		if (settings.contains(STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

}
