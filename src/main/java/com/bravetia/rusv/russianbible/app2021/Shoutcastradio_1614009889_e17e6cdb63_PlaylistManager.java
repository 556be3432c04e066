/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. LOAD reads a file through a
 * Playlist.PlaylistLoader. EXPAND builds a longer playlist from string-array resources plus the
 * static currentPlaylist. SAVE writes currentPlaylist to a file. Every step records a
 * PlaylistStatus in shared preferences, so other components can poll it through the static
 * helpers. CANCEL is caught in onStartCommand on the calling thread, where it flips volatile flags
 * that the worker checks. EXPAND and SAVE need currentPlaylist to be set first, either by
 * setCurrentPlaylist or by a successful load.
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

//реализация работы плейлиста в фоновом потоке
public class Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread;
     * volatile makes the swap visible there so cancellation reaches the current loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status passed to setStatus; onDestroy and the error broadcasts
     * read it, while other components read the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL intent and checked by the worker between steps; nothing shown resets
     * it, so it holds for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Shared across instances; replaced by setCurrentPlaylist and by the loaded and expanded
     * broadcasts, and read by the EXPAND and SAVE branches.
     */
    private static Playlist currentPlaylist;

    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager";

    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614009889_e17e6cdb63.PlaylistManager.";
    }

    // a max age of 0 disables the age check
    static Intent createLoadIntent(Context context, String filename) {
        // The action string must match the LOAD comparison in onHandleIntent exactly, since
        // dispatch is by string equality.
        Intent i = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.class);
        i.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component even when
     * no service instance exists.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        String statusString = PlaylistStatus.UNKNOWN.name();
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // With no stored STATUS key, UNKNOWN is returned; a stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        if (sharedSettings != null)
            if (sharedSettings.contains("STATUS")) {
                statusString = sharedSettings.getString("STATUS", statusString);
                status = PlaylistStatus.valueOf(statusString);
            }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) { Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager.currentPlaylist = playlist; }

    public Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager() { super("Shoutcastradio_1614009889_e17e6cdb63_PlaylistManager"); }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops loading or expanding work that is still in progress, but leaves a loader that is
     * saving alone so the file is written in full.
     */
    @Override
    public void onDestroy() {
        //don't interrupt saving
        if (status != PlaylistStatus.SAVING) {
            if (loader != null)
                if (loader.isPending() || loader.isRunning())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();

        super.onDestroy();
    }

    /**
     * Returns null on cancel, failure, a stale file, a missing file or an I/O error; the status
     * tells which of these happened.
     */
    private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
        Playlist result = null;
        // Each load replaces the shared loader, so a later CANCEL targets this load and not an
        // older one.
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return result;

        try {
            // The time is taken before the load, so a slow read doesn't add to the computed age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // On cancel or failure the status is not changed here and keeps the LOADING value set
            // by the caller.
            if (loader.isCancelled() || loader.isFailed())
                return result;

            //check age
            long age = now - loader.timestamp;
            // A negative age, meaning a file timestamp in the future, also counts as stale.
            // Example: with a max age of 86400000 and a timestamp 90000000 ms before now, the age
            // 90000000 exceeds the limit, so the result is STALE.
            if (max_age_millisecs > 0L)
                if (age < 0 || age > max_age_millisecs) {
                    setStatus(PlaylistStatus.STALE);

                    return result;
                }

            result = loader.getPlaylist(this);

            setStatus(PlaylistStatus.FRESH);
        }
        catch (FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
        catch (IOException e) { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }

        return result;
    }

    /**
     * Reports every outcome itself, through the status plus a saved or error broadcast, so callers
     * need not check a result.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }
        // SAVING is set before the loader is replaced, so onDestroy sees it and does not cancel
        // the write.
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;

        try {
            loader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e) { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(filename, null); }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD path: on an empty name it sets an error and stops; otherwise it loads, then
            // checks for cancellation, then either hands the result to AudioService and broadcasts
            // it, or broadcasts a not-loaded notice that carries the status.
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
                // The 86400000 ms (24 h) default applies only when the extra is absent;
                // createLoadIntent always sends 0, which turns the age check off.
                final long max_age_millisecs = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                Playlist result = loadPlaylist(filename, max_age_millisecs);
                // Cancellation wins over a result, so a playlist that finished loading just as
                // CANCEL arrived is discarded.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                if (result != null) {
                    AudioService.onPlaylistLoaded(result);
                    broadcastPlaylistLoaded(filename, result);
                }
                else {
                    broadcastPlaylistNotLoaded(filename);

                    return;
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Taken once into a local, so a broadcast that replaces currentPlaylist during
                // expansion doesn't change the source partway through.
                final Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }
                final String source_id = source.id;
                // All four resource ids must name existing string arrays; they default to 0 when
                // the extra is missing, and getStringArray is then asked for id 0.
                final int files_resource_id = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titles_resource_id = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptions_resource_id = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int track_types_resource_id = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
                // An empty file name turns saving off; a null name still lets the flag through,
                // and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist result = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source_id);

                    return;
                }
                else {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The new builder keeps the source id and title, so listeners can match
                        // the expanded playlist to the one it came from by PLAYLIST_ID.
                        expander = new Playlist.PlaylistBuilder(source.id, source.title);

                        if (expander != null) {
                            String[] files = resources.getStringArray(files_resource_id);
                            String[] titles = resources.getStringArray(titles_resource_id);
                            String[] descriptions = resources.getStringArray(descriptions_resource_id);
                            String[] track_types = resources.getStringArray(track_types_resource_id);

                            //copy original properties:
                            expander.author = source.author;
                            expander.category = source.category;
                            expander.description = source.description;
                            expander.artwork = source.artwork;

                            result = expander.addTracks(files, titles, descriptions, track_types).build();
                        }
                    }
                }

                // Checked after building, because a CANCEL that arrives during addTracks or build
                // cancels the builder and not the flag check above.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source_id);

                    return;
                }

                if (result != null) {
                    // EXPANDED is set before the optional save; if the save runs, it then moves
                    // the status on to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(result);

                    if (result != null)
                        broadcastPlaylistExpanded(result);

                    if (saveAfterExpanding)
                        savePlaylist(result, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, source_id);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // SAVE path: writes whatever currentPlaylist holds now; if nothing is loaded,
                // savePlaylist gets null and reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist source = currentPlaylist;
                final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");

                savePlaylist(source, filename);
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can act
     * while onHandleIntent is still busy on the worker.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued; onHandleIntent receives it later and
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field and the preferences are kept in step, so the broadcasts and the static readers
     * report the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedSettings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = (sharedSettings == null) ? null : sharedSettings.edit();

        if (editor != null) {
            editor.putString(key, value.name());
            // commit writes synchronously, so a readStatus call made right after this returns
            // already sees the new value.
            editor.commit();
        }
    }

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist == null)
            return;

        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // A successful load becomes the shared current playlist here, before listeners receive the
        // broadcast, so a receiver calling getCurrentPlaylist gets this playlist.
        currentPlaylist = playlist;

        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist == null)
            return;

        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries the status name so receivers can tell a stale file, a missing file or a read
        // error apart.
        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(final String filename, final String playlist_id) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is always attached; the file name and playlist id are attached only when
        // known, since callers pass null for whichever one doesn't apply.
        broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        if (playlist_id != null)
            broadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, so after the service stops, a run cut off mid-step
     * can still report its last stored state.
     */
    static boolean isExpanding(ContextWrapper context) { return (readStatus(context) == PlaylistStatus.EXPANDING); }
    static boolean isLoadingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); }
    static boolean isSavingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); }
}
