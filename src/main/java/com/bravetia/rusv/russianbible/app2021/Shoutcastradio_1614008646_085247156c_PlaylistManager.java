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
 * Loads, expands and saves the playlist on a worker thread.
 *
 * @see IntentService
 */
public class Shoutcastradio_1614008646_085247156c_PlaylistManager extends IntentService
{
	/**
	 * Volatile because the worker thread creates and runs these, while onStartCommand and
	 * onDestroy read and cancel them on the main thread.
	 */
	private	volatile Playlist.PlaylistLoader			loader;
	private volatile Playlist.PlaylistBuilder			builder;
	private	volatile boolean							cancelled;

	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the not-loaded
	 * broadcast read it.
	 */
	private volatile PlaylistStatus						status = PlaylistStatus.UNKNOWN;

	private	LocalBroadcastManager						broadcastManager;

	/**
	 * Static, so it outlives each service instance; it stays null until a load or expand succeeds.
	 */
	private	static Playlist								currentPlaylist;

	/**
	 * Used both as the SharedPreferences file name and as the prefix for action and broadcast
	 * names.
	 */
	private	static final	String						prefsName						= "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614008646_085247156c.PlaylistManager";
	private	static final	String						ns								= prefsName + ".";
	// extras use a shorter prefix than actions and broadcasts
	private	static final	String						extraNs							= "com.bravetia.rusv.russianbible.app2021.PlaylistManager.";
	public	static final	String						ACTION_LOAD     				= ns + "action.LOAD";
	public	static final	String						ACTION_SAVE     				= ns + "action.SAVE";
	public	static final	String						ACTION_CANCEL   				= ns + "action.CANCEL";
	public	static final	String						ACTION_EXPAND   				= ns + "action.EXPAND";
	public	static final	String						EXTRA_FILENAME  				= extraNs + "extra.FILENAME";
	public	static final	String						EXTRA_PLAYLIST_ID				= extraNs + "extra.PLAYLIST_ID";
	public	static final	String						EXTRA_MAX_AGE_MILLISECS			= extraNs + "extra.MAX_AGE_MILLISECS";
	public	static final	String						EXTRA_STATUS					= extraNs + "extra.STATUS";
	public	static final	String						EXTRA_SAVE_AFTER_EXPANDING		= extraNs + "extra.SAVE_AFTER_EXPANDING";
	public	static final	String						EXTRA_FILES_RES_ID				= extraNs + "extra.FILES_RES_ID";
	public	static final	String						EXTRA_TITLES_RES_ID				= extraNs + "extra.TITLES_RES_ID";
	public	static final	String						EXTRA_DESCRIPTIONS_RES_ID		= extraNs + "extra.DESCRIPTIONS_RES_ID";
	public	static final	String						EXTRA_TRACK_TYPES_RES_ID		= extraNs + "extra.TRACK_TYPES_RES_ID";

	public	static final	String						BROADCAST_PLAYLIST_LOADED		= ns + "broadcast.PLAYLIST_LOADED";
	public	static final	String						BROADCAST_PLAYLIST_NOT_LOADED	= ns + "broadcast.PLAYLIST_NOT_LOADED";
	public	static final	String						BROADCAST_PLAYLIST_SAVED		= ns + "broadcast.PLAYLIST_SAVED";
	public	static final	String						BROADCAST_PLAYLIST_EXPANDED		= ns + "broadcast.PLAYLIST_EXPANDED";
	public	static final	String						BROADCAST_ERROR					= ns + "broadcast.ERROR";

	public Shoutcastradio_1614008646_085247156c_PlaylistManager()
	{
		super("Shoutcastradio_1614008646_085247156c_PlaylistManager");
	}

	/**
	 * A max age of 0 skips the staleness check in loadPlaylist, so any stored playlist is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1614008646_085247156c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a max age of 0 means no max age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS,(long)0);
		return intent;
	}
	/**
	 * Returns the playlist only when loading succeeded and it is fresh enough; otherwise it
	 * returns null, with the reason in status. A failed or cancelled loader returns null without
	 * changing status.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist				playlist	= null;
		if ((loader = new Playlist.PlaylistLoader()) != null) {
			try {
				// save a timestamp before we start loading
				long time    = System.currentTimeMillis();
				loader.load(this,filename);
				if (loader.isCancelled() || loader.isFailed()) return null;
				// Example: with max_age_millisecs 86400000 and a timestamp 172800000 ms before
				// time, milli_diff is 172800000, which exceeds the limit, so the result is STALE
				// and null. A timestamp later than time gives a negative diff and is also treated
				// as stale.
				long	milli_diff = (time - loader.timestamp);
				if ((max_age_millisecs > 0)&&((milli_diff < 0) || milli_diff > max_age_millisecs)) {
					// the stored playlist is older than the allowed maximum age
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				return playlist;
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Reads the persisted status, so it reflects the last setStatus from any service instance;
	 * UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus 	status_ 	= PlaylistStatus.UNKNOWN;
		SharedPreferences pref 	= context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return ((pref != null)&&pref.contains("STATUS")) ? PlaylistStatus.valueOf(pref.getString("STATUS",PlaylistStatus.UNKNOWN.name())) : status_;
	}
	public static String getKeyPrefix() {
		return ns;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A running save is left alone so the file is written completely; a load or build in progress
	 * is marked cancelled.
	 */
	@Override
	public void onDestroy() {
		// we never cancel the loader while saving
		if ((status != PlaylistStatus.SAVING)&&(loader!=null)&&(loader.isPending()||loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((builder != null) && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time, in the order the intents arrived.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				Intent bc_intent;
				// a max age of zero or less skips the age check; a missing extra defaults to one day
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				setStatus(PlaylistStatus.LOADING);
				// A null or empty filename fails at once with ERROR_LOADING and no load attempt.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					//   if we weren't cancelled...
					if (!cancelled && (loader == null || !loader.isCancelled()) && (builder == null || !builder.isCancelled())) {
						if (playlist == null) {
							bc_intent = new Intent();
							bc_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							bc_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// status here is STALE, NOT_FOUND or ERROR_LOADING; it stays LOADING
							// if the loader only reported failure.
							bc_intent.putExtra(EXTRA_STATUS, status.name());
							bc_intent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(bc_intent);
						} else if (playlist != null) {
							// AudioService is told before currentPlaylist is replaced and before
							// receivers hear of the load.
							AudioService.onPlaylistLoaded(playlist);
							bc_intent = new Intent();
							bc_intent.setAction(BROADCAST_PLAYLIST_LOADED);
							bc_intent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							bc_intent.putExtra(EXTRA_FILENAME, filename);
							bc_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(bc_intent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				String playlist_id;
				// Expansion rebuilds the current playlist with its track lists taken from
				// string-array resources.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist est_playlist = getCurrentPlaylist();
				Playlist playlist = null;
				final Intent bc_intent;
				int files_res_id;
				int titles_res_id;
				int descriptions_res_id;
				int track_types_res_id;
				String filename;
				boolean save_after_expanding;
				if (est_playlist != null) {
					playlist_id = est_playlist.id;
					// Each resource id defaults to 0 when its extra is missing, so callers must
					// supply all four.
					files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a null filename keeps the requested flag,
					// and savePlaylist then ends in ERROR_SAVING.
					save_after_expanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					//      if we weren't cancelled...
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, est_playlist.id);
						return;
					} else
					{
						if (est_playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// The new builder copies the id, title, directory, baseName,
								// subtitle and version from the current playlist, so only the
								// tracks change.
								builder = new Playlist.PlaylistBuilder(est_playlist.id, est_playlist.title);
								if (builder != null) {
									final String[] files_array = resources.getStringArray(files_res_id);
									final String[] titles_array = resources.getStringArray(titles_res_id);
									final String[] descriptions_array = resources.getStringArray(descriptions_res_id);
									final String[] track_types_array = resources.getStringArray(track_types_res_id);
									builder.directory = est_playlist.directory;
									builder.baseName = est_playlist.baseName;
									builder.subtitle = est_playlist.subtitle;
									builder.version = est_playlist.version;
									playlist = builder.addTracks(files_array, titles_array, descriptions_array, track_types_array).build();
								}
							}
						}
					}
					// A cancelled builder wins over any result, so a partly built playlist is
					// neither stored nor broadcast.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							bc_intent = new Intent();
							bc_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bc_intent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							bc_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(bc_intent);
						}
						// save the expanded playlist if the caller asked for it
						if (save_after_expanding) {
							// Saving moves status on from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING, and sends its own broadcast.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				}
				else {
					// EXPAND needs a loaded playlist; without one nothing is built.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist sets SAVING again; a null current playlist or a missing filename
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action))
			{ }
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches the running loader
	 * or builder immediately instead of waiting behind it; the queued CANCEL then does nothing in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Once set, cancelled stays true for this instance, so any LOAD or EXPAND still
				// queued reports cancellation.
				cancelled = true;
				if (loader != null) {
					loader.state =Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Writes the playlist through a PlaylistLoader wrapping it; every path ends in SAVED with a
	 * saved broadcast, or in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy can see it; the SAVING status keeps onDestroy from
			// cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			else {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the arguments are invalid or when save throws.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Updates the field and the persisted copy together, so the broadcasts and the static readers
	 * agree.
	 */
	private void setStatus(PlaylistStatus status) {
		putStatus("STATUS", this.status = status);
	}

	private void broadcastSaved(String filename) {
		final Intent bc_intent = new Intent();
		bc_intent.setAction(BROADCAST_PLAYLIST_SAVED);
		bc_intent.addCategory(Intent.CATEGORY_DEFAULT);
		bc_intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bc_intent);
	}

	/**
	 * commit writes synchronously, so getStatus sees the new value as soon as this returns.
	 */
	private void putStatus(String extra, PlaylistStatus status_) {
		final SharedPreferences pref = getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref == null ? null : pref.edit();
		if (editor != null) {
			editor.putString(extra, status_.name());
			editor.commit();
		}
	}

	/**
	 * Sends the current status field, so callers set the failure status before calling this;
	 * filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		final Intent bc_intent = new Intent();
		bc_intent.setAction(BROADCAST_ERROR);
		bc_intent.addCategory(Intent.CATEGORY_DEFAULT);
		bc_intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bc_intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			bc_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		broadcastManager.sendBroadcast(bc_intent);
	}

}
