/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome to the rest of the app through local broadcasts. Incoming intents pick the
 * operation, and each operation records its progress as a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static readStatus helpers can query it from any component. A
 * successful load or expansion stores the result in the static currentPlaylist, and later expand
 * and save requests work from that value. Cancel requests take effect immediately in
 * onStartCommand by flagging the running loader or builder.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Being an IntentService, onHandleIntent runs on a single worker thread while onStartCommand and
 * onDestroy run on the main thread, which is why the fields shared between them are volatile.
 */
public class Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager extends IntentService {

    /**
     * Request actions; every action and broadcast name here begins with ACTION_PREFIX.
     */
    public static final String ACTION_LOAD = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions sent through LocalBroadcastManager, each with CATEGORY_DEFAULT added.
     */
    public static final String ACTION_ERROR = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.ERROR";
    public static final String ACTION_PLAYLIST_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PREFIX = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager.";
    /**
     * Extra keys use a shorter package prefix, so they do not begin with ACTION_PREFIX.
     */
    public static final String EXTRA_STATUS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravetia.rusv.russianbible.app2021.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Preferences file holding the persisted status under KEY_STATUS.
     */
    public static final String PREFS_FILENAME = "com.bravetia.rusv.russianbible.app2021.Shoutcastradio_1614007766_e25d2e4af0.PlaylistManager";
    public static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives any single service instance; set after a successful load or expansion
     * and read by the expand and save requests.
     */
    private static Playlist currentPlaylist = null;

    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the last value written by updateStatus; broadcastError and the NOT_LOADED broadcast
     * report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel request and never cleared within an instance, so later load or expand
     * requests handled by the same instance report as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager() {
        super ( "Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager" );
    }

    /**
     * A max age of 0 disables the freshness check in loadPlaylist, so any saved copy is accepted
     * regardless of its timestamp.
     */
    static Intent createLoadIntent(final Context ctx, final String pathname) {
        final Intent i = new Intent(Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.ACTION_LOAD, null, ctx, Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.class);
        i.putExtra(Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.EXTRA_FILENAME, pathname);
        i.putExtra(Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns the playlist only when loading succeeds, is not cancelled, and the data is fresh;
     * every other outcome returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING. If
     * the loader ends cancelled or failed without throwing, status stays LOADING.
     */
    private Playlist loadPlaylist(final String pathname, final long ttl) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load runs, so the age is measured against the start of
                // the load.
                final long now = System.currentTimeMillis();
                loader.load(this, pathname);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    // A ttl of 0 or less accepts any age. Otherwise the age must fall between 0
                    // and ttl inclusive: with the default ttl of 86400000 and a timestamp two
                    // hours old, age is 7200000 and the playlist is accepted, while a timestamp
                    // later than now makes age negative and yields STALE.
                    if (ttl <= 0 || age >= 0 && age <= ttl) {
                        playlist = loader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                    else updateStatus(PlaylistStatus.STALE);
                }
            }
            catch (final FileNotFoundException ex) { updateStatus(PlaylistStatus.NOT_FOUND); }
            catch (final IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Falls back to UNKNOWN when the key is absent; saveStatus writes enum names, so valueOf maps
     * a stored value back to the same constant.
     */
    static PlaylistStatus readStatus(final android.content.ContextWrapper ctx) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        final SharedPreferences pref = ctx.getSharedPreferences(Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.PREFS_FILENAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.KEY_STATUS)) s = PlaylistStatus.valueOf(pref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return s;
    }

    public static String getActionPrefix() { return ACTION_PREFIX; }

    static void setCurrentPlaylist(final Playlist p) { currentPlaylist = p; }

    /**
     * Null or empty input is reported as ERROR_SAVING with an error broadcast carrying the
     * filename, without touching the loader. Otherwise the playlist is wrapped in a fresh loader
     * so onDestroy and cancel requests can see it while saving.
     */
    private void savePlaylist(final Playlist currentPlaylist, final String filename) {
        if (currentPlaylist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            updateStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(currentPlaylist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                // SAVED is recorded and announced only after save returns without an IOException.
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (final IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Keeps the in-memory field and the persisted copy in step, so the static queries and this
     * instance agree.
     */
    private void updateStatus(final PlaylistStatus s) {
        status = s;
        saveStatus(KEY_STATUS, s);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent i = new Intent();
        i.setAction(ACTION_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    /**
     * commit writes synchronously on the worker thread, so the new status is stored before the
     * next step broadcasts it.
     */
    private void saveStatus(final String key, final PlaylistStatus s) {
        final SharedPreferences pref = getSharedPreferences(Shoutcastradio_1614007766_e25d2e4af0_PlaylistManager.PREFS_FILENAME, Context.MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor e = pref.edit();
            if (e != null) {
                e.putString(key, s.name());
                e.commit();
            }
        }
    }

    /**
     * Either identifier may be null and is then left out of the broadcast; receivers always get
     * the current status name.
     */
    private void broadcastError(final String filename, final String id) {
        final Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) i.putExtra(EXTRA_FILENAME, filename);
        if (id != null) i.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcaster.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Each of these reads the persisted status rather than an instance field, so they work without
     * holding a reference to the service.
     */
    static boolean isExpanding(final android.content.ContextWrapper ctx) { return readStatus(ctx) == PlaylistStatus.EXPANDING; }

    static boolean isLoadingOrExpanding(final android.content.ContextWrapper ctx) {
        final PlaylistStatus s = readStatus(ctx);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final android.content.ContextWrapper ctx) {
        final PlaylistStatus s = readStatus(ctx);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onHandleIntent runs, since every result path sends through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in SAVING status is left untouched so an in-progress save is not marked
        // cancelled; other pending or running work is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent i) {
        if (i != null) {
            final String action = i.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = i.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day, 24*60*60*1000 = 86400000 ms, when the extra is absent.
                final long ttl = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, ttl);
                    // The cancel checks come first, so a cancelled load reports CANCELLED_LOADING
                    // rather than NOT_LOADED even when loadPlaylist returned null.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        // Carries the status left by loadPlaylist, for example STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        final Intent b = new Intent();
                        b.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        b.addCategory(Intent.CATEGORY_DEFAULT);
                        b.putExtra(EXTRA_STATUS, status.name());
                        b.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(b);
                    }
                    else {
                        if (playlist != null) {
                            // AudioService is handed the playlist before the broadcast goes out,
                            // and currentPlaylist is set before sending.
                            AudioService.onPlaylistLoaded(playlist);
                            final Intent b = new Intent();
                            b.setAction(ACTION_PLAYLIST_LOADED);
                            b.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            b.putExtra(EXTRA_FILENAME, filename);
                            b.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(b);
                        }
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Taken once so the whole expansion works from one source even if the static field
                // changes.
                final Playlist source = currentPlaylist;
                Playlist playlist = null;
                if (source != null) {
                    final String id = source.id;
                    final int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = i.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel flagged before building starts stops here, without creating the
                    // builder.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    }
                    else if (source != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistBuilder(source.id, source.title);
                            if (expander != null) {
                                // The four resource arrays are passed to addTracks together, each
                                // looked up by the id from its extra.
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                final Playlist.PlaylistBuilder target = expander;
                                // carry the source playlist's attributes over to the expanded one
                                target.creator = source.creator;
                                target.info = source.info;
                                target.annotation = source.annotation;
                                target.image = source.image;
                                playlist = target.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after building, so a cancel that arrives during addTracks or build
                    // wins over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (playlist != null) {
                        // EXPANDED is recorded and broadcast before any save, so a following save
                        // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent b = new Intent();
                            b.setAction(ACTION_PLAYLIST_EXPANDED);
                            b.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            b.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(b);
                        }
                        if (save) savePlaylist(playlist, filename);
                    }
                    else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Always saves currentPlaylist; if no load or expansion has set it, savePlaylist
                // reports ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = i.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent i, final int flags, final int startId) {
        if (i != null) {
            final String action = i.getAction();
            // This runs on the main thread before the intent is queued, so it can flag work that
            // onHandleIntent is still running; the queued cancel intent itself does nothing there.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // Passing the intent on to IntentService keeps its start tracking and queues every intent,
        // cancel requests included.
        return super.onStartCommand(i, flags, startId);
    }

}
