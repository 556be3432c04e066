/*
 * Runs playlist work as a queued background service: loading a stored playlist, expanding the
 * current playlist from string-array resources, and saving it to a file. Requests arrive as
 * intents and run one at a time on the service's worker thread. A cancel request is handled right
 * away on the main thread, which is why the loader, expander, status and cancel flag are volatile.
 * Each step records its status both in memory and in shared preferences, so other components can
 * read it through the static helpers. Outcomes go out as local broadcasts, and loaded or expanded
 * results are also kept in a static current playlist.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager extends IntentService {
	public Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager() {
		super("Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager");
	}

	/**
	 * Receivers and callers must use these constants as they are: the action strings include the
	 * class segment, while the extra keys below do not.
	 */
	public static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021" +
			".Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager" + ".action.LOAD";

	private static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021" +
			".Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager" + ".action.EXPAND";

	private static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021" +
			".Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager" + ".action.SAVE";

	private static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021" +
			".Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager" + ".action.CANCEL";

	public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021" +
			".PlaylistManager" + ".extra.FILENAME";

	public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021" +
			".PlaylistManager" + ".extra.PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021" +
			".PlaylistManager" + ".extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021" +
			".PlaylistManager" + ".extra.TITLES_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021" +
			".PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021" +
			".PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";

	static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager" +
					".extra.SAVE_AFTER_EXPANDING";

	/**
	 * Reused by loading and saving. Each call replaces it, so after a save it holds the saving
	 * loader rather than the last loading one.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistBuilder expander;

	private volatile PlaylistStatus status= PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a cancel request on the main thread, and read by the worker thread between
	 * steps.
	 */
	private volatile boolean cancelled;

	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.bravetia.rusv.russianbible.app2021" + ".PlaylistManager" +
					".extra.MAX_AGE_MILLISECS";

	/**
	 * Puts a maximum age of 0, which turns off the freshness check in loadPlaylist, so an intent
	 * built here accepts a stored playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent= new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1614007679_a8cc6cbfb4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);

		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns the playlist only when loading succeeds and it is fresh enough. Otherwise it returns
	 * null, and the reason is left in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist= null;

		loader= new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load starts, so the time spent loading does not count toward
				// the playlist's age.
				long startMillis= System.currentTimeMillis();
				loader.load(this, filename);

				// A cancelled or failed load returns null without a new status, so the status
				// stays at LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long agePlaylistMillis= (startMillis - loader.timestamp);

					// Example: with a maximum age of 86400000 and a timestamp two hours before the
					// start, the age is 7200000, so the playlist is FRESH. A timestamp later than
					// the start gives a negative age, which counts as STALE unless the check is
					// off.
					if (maxAgeMillis <= 0 || (agePlaylistMillis >= 0 &&
							agePlaylistMillis <= maxAgeMillis)) {
						playlist= loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that persistStatus wrote, so it works without a running service instance.
	 * The stored name must match a PlaylistStatus constant, because Enum.valueOf throws on any
	 * other name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus plStatus= PlaylistStatus.UNKNOWN;

		SharedPreferences prefs= context.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS))
				plStatus= PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return plStatus;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus plStatus= getStatus(context);
		return plStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus plStatus= getStatus(context);
		return plStatus == PlaylistStatus.LOADING || plStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus plStatus= getStatus(context);
		return plStatus == PlaylistStatus.SAVING || plStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also the prefix of every broadcast action name. The trailing dot separates it from the
	 * suffixes below.
	 */
	public static String getPrefix() {
		return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager.";
	}

	private static final String STATUS = "STATUS";

	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist= playlist;
	}

	/**
	 * A null or empty filename, or no playlist, is reported as ERROR_SAVING without writing
	 * anything.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// While the status is SAVING, onDestroy leaves the loader alone, so a save that has
			// started is not cancelled on shutdown.
			setStatus(PlaylistStatus.SAVING);
			loader= new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager= android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is still saving is skipped. Any other pending or running load is marked
		// CANCELLED by setting its state directly.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while a
		// long job is still running on the worker thread. The cancel intent is still passed on to
		// the queue, where onHandleIntent ignores it.
		if (intent != null) {
			String action= intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled= true;
				if (loader != null)
					loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action= intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename= intent.getStringExtra(EXTRA_FILENAME);

				// default maximum age: one day
				long maxAgeMillis= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist= loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load, so a cancel that arrives during
					// loading overrides a successful result.
					if (!cancelled && !(loader != null && loader.isCancelled()) && !(expander != null &&
							expander.isCancelled())) {
						if (playlist != null) {
							// The audio service is told about the playlist before the broadcast is
							// sent and before it becomes the current playlist.
							AudioService.onPlaylistLoaded(playlist);
							Intent localIntent= new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							if (playlist != null) {
								currentPlaylist= playlist;
								localIntent.putExtra(EXTRA_FILENAME, filename);
								localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(localIntent);
							}
						}
						else {
							Intent localIntent= new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells the receiver why nothing was loaded, for example
							// STALE or NOT_FOUND.
							localIntent.putExtra(EXTRA_STATUS, status.name());
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(localIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion only works after a load or an earlier expansion has set the current
				// playlist.
				Playlist sourcePlaylist= currentPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					String playlistID= sourcePlaylist.id;

					// The caller must supply all four resource ids, and each must name a string
					// array. A missing extra becomes 0.
					int filesResId= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename= intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still leaves the flag on, because only the empty string is
					// excluded. That case ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding=
						!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
							// an empty destination filename disables saving

					Playlist expandedPlaylist= null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
					else {
						if (sourcePlaylist != null) {
							Resources resources= getResources();
							if (resources != null) {
								// The new builder keeps the source's id and title and copies its
								// other metadata, so the expanded playlist keeps the same
								// identity, with its tracks taken from the resources.
								expander= new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
								if (expander != null) {
									String[] files= resources.getStringArray(filesResId);
									String[] titles= resources.getStringArray(titlesResId);
									String[] descriptions= resources.getStringArray(descriptionsResId);
									String[] trackTypes= resources.getStringArray(trackTypesResId);
									expander.author= sourcePlaylist.author;
									expander.annotation= sourcePlaylist.annotation;
									expander.description= sourcePlaylist.description;
									expander.location= sourcePlaylist.location;
									expandedPlaylist=
										expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}

					// A cancel during building takes precedence over whatever the builder
					// returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent localIntent= new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist= expandedPlaylist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(localIntent);
						}

						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename= intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current at this moment. A null current playlist is
				// reported as ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// see onStartCommand
			}
		}
	}

	/**
	 * Keeps the in-memory copy, which broadcasts report, and the persisted copy, which getStatus
	 * reads, in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status= newStatus;
		persistStatus(STATUS, newStatus);
	}

	private void persistStatus(String statusKey, PlaylistStatus newStatus) {
		SharedPreferences prefs= getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007679_a8cc6cbfb4.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor= prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, newStatus.name());
				// The commit call writes synchronously, so a getStatus call from elsewhere sees
				// the new value once setStatus returns.
				editor.commit();
			}
		}
	}

	private static final String EXTRA_STATUS= "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";

	private static final String BROADCAST_PLAYLIST_LOADED= getPrefix() + "broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED= getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED= getPrefix() + "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED= getPrefix() + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR= getPrefix() + "broadcast.ERROR";

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent= new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * The current status goes with every error, so receivers can tell cancellation, loading,
	 * expansion and saving errors apart. The filename and the playlist id are added only when they
	 * are known.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent localIntent= new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			localIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		localBroadcastManager.sendBroadcast(localIntent);
	}
}
