/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on its worker thread in onHandleIntent. A CANCEL intent is caught earlier, in onStartCommand on
 * the main thread, to flag and cancel the loader or builder in flight. Each step records its
 * progress through setStatus, which keeps the status in a field for broadcasts and commits it to
 * shared preferences so the static readStatus helpers can answer from any context. The loaded or
 * expanded playlist is kept in a static field shared by every instance and by other classes, and
 * each outcome is announced by a local broadcast whose action starts with the getActionPrefix
 * string.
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

public class Shoutcastradio_1614005437_f61545858d_PlaylistManager extends IntentService
{
    /**
     * Shared by all service instances; set by a successful LOAD or EXPAND and by
     * setCurrentPlaylist, and read by EXPAND and SAVE as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Set from the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing here clears it, so once set it marks every later LOAD and EXPAND handled by this
     * instance as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Loader and builder are replaced on each load, save or expand and kept in fields so
     * onStartCommand and onDestroy can cancel whichever is current from another thread.
     */
    private volatile Playlist.PlaylistBuilder builder;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Last status set by this instance, reported in error and not-loaded broadcasts; it starts as
     * UNKNOWN without being written to preferences.
     */
    private volatile PlaylistStatus status;
    
    public Shoutcastradio_1614005437_f61545858d_PlaylistManager() {
        // The name given to IntentService names its worker thread.
        super("Shoutcastradio_1614005437_f61545858d_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Builds a LOAD intent with a max age of 0, which turns off the staleness check in
     * loadPlaylist; an intent lacking that extra gets the one-day default read in onHandleIntent
     * instead.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1614005437_f61545858d_PlaylistManager.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Reads the playlist through a fresh PlaylistLoader and returns it, or null when loading was
     * cancelled, failed, stale or threw. The time is taken before load, so age compares the
     * loader's timestamp with the moment loading began. Example: maxAgeMillis 86400000 and a
     * timestamp two days old give an age of 172800000, above the limit, so the status becomes
     * STALE. A timestamp later than now gives a negative age and is also STALE, while maxAgeMillis
     * 0 accepts any age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        Playlist playlist;
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            this.loader.load(this, filename);
            // A cancelled or failed loader returns null without changing the status;
            // onHandleIntent then decides between a cancel error and a not-loaded broadcast.
            if (this.loader.isCancelled() || this.loader.isFailed()) {
                playlist = null;
                return playlist;
            }
            final long age = currentTimeMillis - this.loader.timestamp;
            if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = this.loader.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            return playlist;
        }
        catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
    }
    
    /**
     * Reads the status persisted by writeStatus, under the same preferences name and STATUS key,
     * so any component can query progress; with no stored value it returns UNKNOWN. Enum.valueOf
     * throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }
    
    /**
     * Writes the playlist through a loader wrapping it. Success ends in SAVED plus a
     * PLAYLIST_SAVED broadcast. A null playlist, a null or empty filename, or a save that throws
     * ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // The loader is stored in the field while the status is SAVING, and onDestroy skips
        // cancelling it in that state, so destroying the service does not cut the save short.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }
    
    /**
     * Every status change goes through here so the field and the persisted copy agree; writeStatus
     * commits synchronously, so readStatus sees the value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.writeStatus("STATUS", status);
    }
    
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Shoutcastradio_1614005437_f61545858d_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * Sends the ERROR broadcast with the current status name so receivers learn which step failed;
     * the filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1614005437_f61545858d_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Common prefix of the action and broadcast strings used here; the extra keys use a different
     * prefix and do not start with it.
     */
    public static String getActionPrefix() {
        return "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.";
    }
    
    /**
     * These checks read the persisted status, so they reflect the last status written by any
     * instance, even after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts go through this local manager, so they reach only receivers registered in the
        // same app process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // On destroy, a loader still pending or running is marked cancelled unless a save is under
        // way, and a pending or running builder is cancelled, so the isCancelled checks in
        // onHandleIntent report a cancel.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.builder != null && (this.builder.isPending() || this.builder.isRunning())) {
            this.builder.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // LOAD sets LOADING and checks the filename. It then loads and reports, in order of
        // precedence, a cancel, a loaded playlist or a not-loaded result.
        if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
            // Without the extra, the max age defaults to 86400000 ms, one day; createLoadIntent
            // passes 0 instead to disable the check.
            final long maxAgeMillis = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            final Playlist loadPlaylist = this.loadPlaylist(filename, maxAgeMillis);
            // Cancel is checked after loading, so a CANCEL arriving mid-load wins even if a
            // playlist was read; a builder left cancelled by an earlier expand also counts.
            if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.builder != null && this.builder.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            if (loadPlaylist != null) {
                if (loadPlaylist != null) {
                    AudioService.onPlaylistLoaded(loadPlaylist);
                    final Intent loadedBroadcast = new Intent();
                    loadedBroadcast.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedBroadcast.addCategory("android.intent.category.DEFAULT");
                    // The static is replaced before the broadcast goes out, so receivers calling
                    // getCurrentPlaylist see the new playlist.
                    Shoutcastradio_1614005437_f61545858d_PlaylistManager.currentPlaylist = loadPlaylist;
                    loadedBroadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
                    loadedBroadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
                    this.broadcastManager.sendBroadcast(loadedBroadcast);
                }
            }
            else {
                final Intent notLoadedBroadcast = new Intent();
                notLoadedBroadcast.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedBroadcast.addCategory("android.intent.category.DEFAULT");
                // Carries the status loadPlaylist last set, such as STALE, NOT_FOUND or
                // ERROR_LOADING, so receivers can tell why nothing loaded.
                notLoadedBroadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS", status.name());
                notLoadedBroadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME", filename);
                this.broadcastManager.sendBroadcast(notLoadedBroadcast);
            }
        }
        else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            final Playlist currentPlaylist = Shoutcastradio_1614005437_f61545858d_PlaylistManager.currentPlaylist;
            if (currentPlaylist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }
            final String playlistId = currentPlaylist.id;
            // A missing id extra defaults to 0, which is not a valid resource id, so
            // getStringArray throws Resources.NotFoundException for it.
            final int filesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME");
            // A null filename passes this test; savePlaylist then reports ERROR_SAVING for it.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            Playlist expanded = null;
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, currentPlaylist.id);
                return;
            }
            else if (currentPlaylist != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    this.builder = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.title);
                    if (this.builder != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        final Playlist.PlaylistBuilder playlistBuilder = this.builder;
                        playlistBuilder.description = currentPlaylist.description;
                        playlistBuilder.info = currentPlaylist.info;
                        playlistBuilder.creator = currentPlaylist.creator;
                        playlistBuilder.image = currentPlaylist.image;
                        expanded = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after build, so a CANCEL that reached the builder during addTracks or build
            // is reported instead of a result.
            if (this.builder != null && this.builder.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if (expanded != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // The listener gets the expanded playlist; the static is swapped to it just below.
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    final Intent expandedBroadcast = new Intent();
                    expandedBroadcast.setAction("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedBroadcast.addCategory("android.intent.category.DEFAULT");
                    Shoutcastradio_1614005437_f61545858d_PlaylistManager.currentPlaylist = expanded;
                    expandedBroadcast.putExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    this.broadcastManager.sendBroadcast(expandedBroadcast);
                }
                // Saving runs after the static is swapped and the EXPANDED broadcast is sent, so
                // the file gets the expanded playlist and the status ends at SAVED or
                // ERROR_SAVING.
                if (saveAfterExpanding) {
                    this.savePlaylist(expanded, filename);
                }
            }
            else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
            }
        }
        else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.SAVE".equals(action)) {
            // SAVE writes whatever playlist is current, so it depends on a prior LOAD, EXPAND or
            // setCurrentPlaylist; with none, savePlaylist reports ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(Shoutcastradio_1614005437_f61545858d_PlaylistManager.currentPlaylist, intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME"));
        }
        else if ("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.CANCEL".equals(action)) {
            // The cancel work happens in onStartCommand before the intent is queued, so by the
            // time the queued CANCEL reaches here nothing is left to do.
            return;
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can
        // reach a load or expand already running on the worker thread instead of waiting behind
        // it.
        if (intent != null && "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.builder != null) {
                this.builder.cancel();
            }
            this.stopSelf();
        }
        // Every intent, CANCEL included, is still passed on to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Stores the enum name under the key in the same preferences file that readStatus opens;
     * commit blocks until the value is written.
     */
    private void writeStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614005437_f61545858d.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
}
