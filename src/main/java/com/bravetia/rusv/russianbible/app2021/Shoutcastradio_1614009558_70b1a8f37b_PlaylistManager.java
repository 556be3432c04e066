/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist file,
 * expanding the current playlist with tracks from string-array resources, and saving it to a file.
 * Each job records its stage as a status name in shared preferences, which the static read helpers
 * let other components poll, and reports its outcome through local broadcasts carrying a filename
 * or playlist id. The static current playlist is shared across service instances; successful loads
 * and expansions replace it, while expand and save read it, so a load or setCurrentPlaylist must
 * come first. A cancel intent sets flags from the main thread that the worker checks between
 * steps.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistBuilder;
import com.bravetia.rusv.russianbible.app2021.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager extends IntentService {

	/**
	 * The loader and builder fields are volatile because onStartCommand and onDestroy touch them
	 * on the main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistBuilder expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Static so it outlives each service instance; read by EXPAND and SAVE, written by the loaded
	 * and expanded broadcasts and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Mirrors the value in preferences once setStatus has run; UNKNOWN exists only in memory until
	 * then.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set by a cancel intent, every later LOAD and EXPAND handled by this instance ends as
	 * cancelled.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager() {
		super("Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager");
	}

	/**
	 * Returns null when the loader is cancelled or failed, the file is stale, or reading fails. A
	 * maxAgeMillis of zero or less turns off the age check.
	 */
	private Playlist loadPlaylist(String sourceFilename, long maxAgeMillis) {
		Playlist playlist = null;

		loader = new PlaylistLoader();

		if (loader == null) return null;

		try {
			// Taken before loading, so time spent reading the file does not count toward the
			// file's age.
			final long currentTime = System.currentTimeMillis();

			loader.load(this, sourceFilename);

			// Leaves the status unchanged, so it stays LOADING for this outcome.
			if (loader.isCancelled() || loader.isFailed()) return null;

			final long age = currentTime - loader.timestamp;

			// A timestamp in the future also counts as stale. Example: maxAgeMillis 86400000 and a
			// file stamped 90000000 ms ago gives age 90000000 > 86400000, so STALE and null.
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = loader.getPlaylist(this);

			setStatus(PlaylistStatus.FRESH);

			return playlist;
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		// Reached only after an exception, so playlist is still null here.
		return playlist;
	}

	/**
	 * A null playlist or a null or empty filename ends in ERROR_SAVING. Otherwise the loader is
	 * replaced by one wrapping the playlist, and success sends a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		loader = new PlaylistLoader(playlist);

		if (loader == null) return;

		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so once this returns the status is visible to readStatus in
	 * other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus("STATUS", status);
	}

	private void broadcastSaved(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(localIntent);
	}

	/**
	 * Carries the current status name so receivers can tell which stage failed; callers set the
	 * status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcaster.sendBroadcast(localIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast uses this, and onCreate runs before any intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If the service is being destroyed before it finishes loading or expanding...
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each branch sets a starting status first, so pollers see the job as in progress from the
		// start.
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
				// one day by default
				final long maxAgeMillis = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				final Playlist playlist;

				// A missing or empty filename fails before any loader is created.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Checked after loading because a cancel can arrive on the main thread mid-load;
				// cancellation wins even when a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// AudioService is told before the broadcast, and the broadcast helper stores the
				// playlist as current.
				if (playlist != null) {
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(filename, playlist);
				}
				else {
					// The status name in this broadcast gives the reason, such as STALE, NOT_FOUND
					// or ERROR_LOADING.
					broadcastPlaylistNotLoaded(filename);
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist, newPlaylist = null;
				// A local snapshot, so a concurrent setCurrentPlaylist cannot swap the playlist
				// mid-expansion.
				final Playlist loadedPlaylist = currentPlaylist;

				if (loadedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = loadedPlaylist.id;
				// All four ids are passed to getStringArray below, so each must name a
				// string-array resource.
				final int filesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
				// Saving needs the flag and a non-empty filename; a null filename passes this test
				// and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, loadedPlaylist.id);
					return;
				}
				else if (loadedPlaylist != null) {
					final Resources res = getResources();

					if (res != null) {
						// The builder starts from the loaded id and title, and the metadata below
						// is copied over so the expanded playlist keeps it.
						expander = new PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);

						if (expander != null) {
							final String[] fileData = res.getStringArray(filesResId);
							final String[] titlesData = res.getStringArray(titlesResId);
							final String[] descriptionsData = res.getStringArray(descResId);
							final String[] trackTypeData = res.getStringArray(typesResId);

							expander.description = loadedPlaylist.description;
							expander.genre = loadedPlaylist.genre;
							expander.author = loadedPlaylist.author;
							expander.artwork = loadedPlaylist.artwork;

							playlist = expander
								.addTracks(fileData, titlesData, descriptionsData, trackTypeData)
								.build();
							newPlaylist = playlist;
						}
					}
				}

				// The builder can be cancelled from the main thread while it builds, discarding
				// the result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the new playlist, and the broadcast below stores it as
					// current.
					AudioService.onPlaylistExpanded(newPlaylist);
					playlist = newPlaylist;
					broadcastPlaylistExpanded(playlist);

					// Runs after the broadcast, so the expanded playlist is already current when
					// it is saved.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever the static current playlist is; if none has been set, this ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}
			else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do here, the service will be canceled in onStartCommand.
			}
		}
	}

	/**
	 * The playlist becomes current before the broadcast is sent, so receivers calling
	 * getCurrentPlaylist see it.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			final Intent localIntent = new Intent();
			localIntent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_LOADED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
			localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
		localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(localIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a job in progress sees the flags
		// at its next check. super still queues the cancel intent, whose branch in onHandleIntent
		// does nothing.
		if (intent != null && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stores the expanded playlist as current before notifying receivers.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent localIntent = new Intent();
			localIntent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			localIntent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(localIntent);
		}
	}

	/**
	 * A max age of zero turns off the staleness check, so the file loads however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1614009558_70b1a8f37b_PlaylistManager.class);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Reads the persisted status, so the answer reflects the last stage recorded even after the
	 * service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sPref = context.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager", Context.MODE_PRIVATE);

		if ((sPref != null) && (sPref.contains("STATUS"))) {
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// constant name.
			status = PlaylistStatus.valueOf(sPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Writes into the same preference file and key that readStatus reads.
	 */
	private void writeStatus(String key, PlaylistStatus status) {
		final SharedPreferences sPref = getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager", Context.MODE_PRIVATE);

		if (sPref != null) {
			final SharedPreferences.Editor editor = sPref.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns the preference file name followed by a dot.
	 */
	public static String getKeyPrefix() {
		return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009558_70b1a8f37b.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Replaces the playlist that the EXPAND and SAVE actions work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
