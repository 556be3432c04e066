/*
 * Runs an Android service that keeps one named audio cache map current, downloads audio into it
 * and persists it through helper services. Downloads, loads and saves go to FileDownloader,
 * AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater, whose results come back as local
 * broadcasts handled by four inner receivers. These update item states, re-announce results under
 * AudioCache actions and count active downloads, which keeps the service in the foreground until
 * the count drops to zero and the map is saved if anything changed. A static registry maps cache
 * file names to map instances, and a preference flag marks cache files that were merged away or
 * missing.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.bravetia.rusv.russianbible.app2021.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients get a ServiceBinder wrapping this instance, and started intents are dispatched by
 * action in onStartCommand; both paths reach the same map and state fields.
 */
public class AudioCacheService extends Service implements PlaylistLoader
{
    //region Private types

    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // True when the broadcast's AUDIO_CACHE_FILENAME extra equals currentName. Such
            // broadcasts are handled for any URI; broadcasts tagged with another cache name are
            // handled only for URIs the current map already contains.
            boolean in_current_context = false;

            /*
                Отфильтровываем тех кого нужно
             */

            String intentName = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.AUDIO_CACHE_FILENAME");

            if(intentName != null && intentName.equals(currentName))
                in_current_context = true;

            // The downloader has started writing the file: the item moves to DOWNLOADING and the
            // URI joins the queue set, so the result handlers below treat it as queued when it
            // finishes.
            if ("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.DOWNLOADING".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");
                if(uri != null && uri.length() > 0)
                {
                    // For a download tagged with another cache name, the URI is set to null unless
                    // the current map holds it, which skips the block below; the PROGRESS,
                    // CANCELLED and ERROR blocks filter the same way.
                    if(!in_current_context)
                    {
                        if(!cache.contains(uri))
                            uri = null;
                    }

                    if(uri != null && uri.length() > 0)
                    {
                        String toPath = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH");
                        cache.setState(uri, CacheState.DOWNLOADING);
                        markQueued(uri);

                        // Re-sent under the AudioCache DOWNLOADING action with the same FROM_URI
                        // and TO_PATH values.
                        Intent bradcastIntent = new Intent();
                        bradcastIntent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.DOWNLOADING");
                        bradcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bradcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", uri);
                        bradcastIntent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH", toPath);
                        broadcastManager.sendBroadcast(bradcastIntent);
                    }
                }
            }

            if ("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.DOWNLOADED".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");
                if(uri != null && uri.length() > 0)
                {
                    // A download tagged for this cache is applied to the map even if the map never
                    // held the URI, while one tagged for another cache is applied only when this
                    // map holds the same URI.
                    if(in_current_context || cache.contains(uri))
                    {
                        String toPath = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH");
                        cache.setDownloaded(uri, true);
                        cache.setState(uri, CacheState.DOWNLOADED);

                        // Playback starts through the PendingIntent the requester passed with the
                        // download; a cancelled PendingIntent is ignored and the download still
                        // counts as finished.
                        if(intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false))
                        {
                            PendingIntent playbackIntent = intent.getParcelableExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT");

                            if (playbackIntent != null)
                            {
                                try
                                {
                                    playbackIntent.send();
                                }
                                catch (PendingIntent.CanceledException exc)
                                {

                                }
                            }
                        }

                        // Read before the removal below, because once the URI is removed isQueued
                        // returns false and the counter would not be lowered.
                        boolean inQueue = in_current_context || isQueued(uri);

                        // The set goes back to null when empty, matching markQueued, which creates
                        // it lazily.
                        if(queuedUris != null)
                        {
                            queuedUris.remove(uri);
                            if(queuedUris.isEmpty())
                                queuedUris = null;
                        }

                        broadcastDownloaded(uri, toPath);

                        // A result for a queued or current-cache download lowers the count; at
                        // zero the map is saved if it changed and the foreground notification is
                        // removed. Values below zero are reset to 0. Example: two downloads raise
                        // the count to 2; the first result leaves 1, the second reaches 0 and
                        // triggers the save.
                        if(inQueue)
                        {
                            --activeDownloads;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // This block also runs for a download tagged with another cache name whose URI
                    // the current map held and updated above. The updater gets every extra of the
                    // downloader broadcast plus the cache file name, the URI as KEY and the target
                    // path; its reply arrives in AudioCacheUpdaterReceiver.
                    if(!in_current_context)
                    {
                        String toPath = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH");
                        if(intentName != null && !intentName.isEmpty() && uri != null && !uri.isEmpty() && toPath != null && !toPath.isEmpty())
                        {
                            /*
                             *  Файл скачался из фоновой закладки
                             *  Нужно его сохранить в дефер базу:
                             */

                            Intent service_intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);

                            if(intent != null)
                                service_intent.putExtras(intent.getExtras());

                            service_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUDIO_CACHE_FILENAME", intentName);
                            service_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.KEY", uri);
                            service_intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.PATH", toPath);

                            ContextCompat.startForegroundService(AudioCacheService.this, service_intent);
                        }
                    }
                }
            }

            // Updates the shared foreground notification with the file name and byte counts;
            // nothing in the map changes here.
            if ("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.PROGRESS".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");
                if(uri != null && uri.length() > 0)
                {
                    if(!in_current_context)
                    {
                        if(!cache.contains(uri))
                            uri = null;
                    }

                    if(uri != null && uri.length() > 0)
                    {
                        long downloaded_bytes = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.extra.PROGRESS_BYTES", 0);
                        long total_bytes = intent.getLongExtra("com.bravetia.rusv.russianbible.app2021.extra.TOTAL_BYTES", 0);

                        String path = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH");
                        String text = "";

                        // Shows only the last path segment, trying '/' first and then a backslash.
                        // Example: "/data/cache/a12.mp3" gives idx 11, then 12, and text
                        // "a12.mp3"; a path with neither separator is shown whole, and a null path
                        // shows empty text.
                        if (path != null)
                        {
                            text = path;
                            int idx = text.lastIndexOf('/');

                            if (idx < 0)
                                idx = text.lastIndexOf('\\');

                            if (idx >= 0)
                            {
                                ++idx;
                                text = text.substring(idx);
                            }
                        }

                        // The builder is shared and lazily created, so title, icon and channel set
                        // there carry over; only text and progress change per update.
                        Notification notification = getNotificationBuilder()
                                .setContentText(text)
                                .setProgress((int) total_bytes, (int) downloaded_bytes, false)
                                .build();

                        // Uses the id passed to startForeground, so this replaces the foreground
                        // notification rather than adding a second one.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            // Cancellation marks the item CANCELLED and releases its queue entry and counter just
            // as a completed download does, but sends no AudioCache broadcast.
            if ("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.CANCELLED".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");
                if(uri != null && uri.length() > 0)
                {
                    if(!in_current_context)
                    {
                        if(!cache.contains(uri))
                            uri = null;
                    }

                    if(uri != null && uri.length() > 0)
                    {
                        cache.setState(uri, CacheState.CANCELLED);

                        boolean inQueue = in_current_context || isQueued(uri);

                        if(queuedUris != null)
                        {
                            queuedUris.remove(uri);
                            if(queuedUris.isEmpty())
                                queuedUris = null;
                        }

                        if(inQueue)
                        {
                            --activeDownloads;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            // Same bookkeeping as cancellation, plus an AudioCache ERROR broadcast.
            if ("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.ERROR".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");
                if(uri != null && uri.length() > 0)
                {
                    if(!in_current_context)
                    {
                        if(!cache.contains(uri))
                            uri = null;
                    }

                    if(uri != null && uri.length() > 0)
                    {
                        cache.setState(uri, CacheState.ERROR);

                        // A non-empty ERROR_MESSAGE from the downloader is passed on as the FILE
                        // value of the ERROR broadcast; otherwise FILE is an empty string.
                        String file = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE");
                        if(file != null && file.length() > 0)
                            broadcastError(file);
                        else
                            broadcastError();

                        boolean inQueue = in_current_context || isQueued(uri);

                        if(queuedUris != null)
                        {
                            queuedUris.remove(uri);
                            if(queuedUris.isEmpty())
                                queuedUris = null;
                        }

                        if(inQueue)
                        {
                            --activeDownloads;
                            if (activeDownloads <= 0)
                            {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheUpdater, which was started for downloads tagged with another
     * cache file. Only URIs still in the queue set touch the counter; CANCELLED and ERROR replies
     * for other URIs are ignored.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.SAVED".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.KEY");
                if(uri != null && uri.length() > 0)
                {
                    String toPath = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.PATH");

                    // Autoplay is honoured on the updater's reply as well; a cancelled
                    // PendingIntent is ignored.
                    if(intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false))
                    {
                        PendingIntent playbackIntent = intent.getParcelableExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT");

                        if (playbackIntent != null)
                        {
                            try
                            {
                                playbackIntent.send();
                            }
                            catch (PendingIntent.CanceledException exc)
                            {

                            }
                        }
                    }

                    // A queued URI is removed from the set and released from the counter;
                    // DOWNLOADED is broadcast in both branches.
                    if(isQueued(uri))
                    {
                        if(queuedUris != null)
                        {
                            queuedUris.remove(uri);
                            if(queuedUris.isEmpty())
                                queuedUris = null;
                        }

                        broadcastDownloaded(uri, toPath);
                        --activeDownloads;
                        if(activeDownloads <= 0)
                        {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    else
                        broadcastDownloaded(uri, toPath);
                }
            }

            // Queued URIs are released without any broadcast, and the item state is left as it is.
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.CANCELLED".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.KEY");
                if(uri != null && uri.length() > 0 && isQueued(uri))
                {
                    if(queuedUris != null)
                    {
                        queuedUris.remove(uri);
                        if (queuedUris.isEmpty())
                            queuedUris = null;
                    }
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }

            if("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.ERROR".equals(intent.getAction()))
            {
                String uri = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.KEY");
                if(uri != null && uri.length() > 0 && isQueued(uri))
                {
                    if(queuedUris != null)
                    {
                        queuedUris.remove(uri);
                        if (queuedUris.isEmpty())
                            queuedUris = null;
                    }
                    --activeDownloads;
                    if (activeDownloads <= 0)
                    {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheSaver. Only a reply naming the save in progress counts;
     * replies for other names are ignored. Each outcome clears savingName so a new save can start,
     * then starts the load waiting in pendingName, if any.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast.SAVED".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                if(name != null && name.equals(savingName))
                {
                    // Records the time the save began, not when it ended, so changes made while
                    // the saver ran still count as unsaved. Example: save starts at 1000 ms, a
                    // status change at 1500 ms, reply at 2000 ms; lastSaveTime becomes 1000 while
                    // lastChangeTime is 1500, so hasChanges stays true.
                    lastSaveTime = saveStartTime;
                    broadcastSaved(name);
                    savingName = "";

                    if(pendingName != null && pendingName.length() > 0)
                    {
                        startLoader(pendingName);
                        pendingName = "";
                    }
                }
            }

            if("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast.CANCELLED".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                if(name != null && name.equals(savingName))
                {
                    broadcastCancelled(name);
                    savingName = "";

                    if(pendingName != null && pendingName.length() > 0)
                    {
                        startLoader(pendingName);
                        pendingName = "";
                    }
                }
            }

            if("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast.ERROR".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                if(name != null && name.equals(savingName))
                {
                    broadcastError();
                    savingName = "";

                    if(pendingName != null && pendingName.length() > 0)
                    {
                        startLoader(pendingName);
                        pendingName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles replies from AudioCacheLoader in two modes chosen by MERGE_AND_DELETE: a normal load
     * of the current cache name, or a merge that folds another cache file into the current map and
     * deletes that file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.LOADED".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                if(name != null && name.length() > 0)
                {
                    boolean is_merge_and_delete = intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.MERGE_AND_DELETE", false);

                    if(is_merge_and_delete)
                    {
                        /*
                            Нужно смерджить загруженный документ в текущий и удалить этот файл кеша
                         */

                        if(name != null && name.length() > 0 && !name.equals(currentName))
                        {
                            // The loaded map is looked up in the static registry under its file
                            // name; if none is found nothing is merged or deleted and no broadcast
                            // is sent.
                            AudioCacheMap loadedCache = findCache(name);
                            if(loadedCache != null)
                            {
                                if(loadedCache != null)
                                {
                                    // The loaded map takes over this service's callbacks, the
                                    // current map's entries are merged into it, and it then
                                    // becomes the current map, registered under currentName.
                                    loadedCache.deleteCallback = deleteCallback;
                                    loadedCache.statusListener = statusBroadcaster;

                                    if (loadedCache != cache && cache != null)
                                        loadedCache.merge(cache);

                                    cache = loadedCache;
                                    registerCache(currentName, cache);
                                }

                                /*
                                    Удаляем файл мерджнутой закладки
                                 */

                                File file = getFileStreamPath(name);
                                // Deletion runs in a FileDeleteTask; only a failure is reported,
                                // as an AudioCache ERROR broadcast naming the path.
                                String filename = file.getAbsolutePath();

                                if (file.exists())
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            if (!result)
                                                broadcastError(getString(R.string.unable_to_delete_file, filename));
                                        }}).execute(filename);

                                // The flag makes later mergeAndLoad calls for this name return at
                                // once, so a merged file is not loaded again; its registry entry
                                // is dropped as well.
                                markNotFound(AudioCacheService.this, name);

                                if(name != null && name.length() > 0 && caches != null)
                                    caches.remove(name);

                                // Marks the map changed so the next saveIfChanged writes the
                                // merged result; LOADED is broadcast with the merged file's name.
                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(name);
                            }
                        }
                    }
                    else
                    {
                        // A load for a name that is no longer current is discarded: only
                        // loadingName is cleared and no LOADED broadcast is sent.
                        if (name.equals(currentName))
                        {
                            // switchCache looks up the map the load produced in the registry and
                            // merges the map used meanwhile into it. If the registry has none, it
                            // creates and registers an empty map and calls startLoader, which
                            // returns at once if loadingName still equals this name.
                            switchCache(name, true);

                            if (name.equals(pendingName))
                                pendingName = "";

                            // Counting the load as a change makes the next saveIfChanged write the
                            // merged map.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(name);
                            loadingName = "";
                        }
                        else if (name.equals(loadingName))
                            loadingName = "";
                    }
                }
            }

            // Only a cancelled load matching loadingName is reported as CANCELLED.
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.CANCELLED".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                if(name != null && name.equals(loadingName))
                {
                    broadcastCancelled(name);
                    loadingName = "";
                }
            }

            // In merge mode a missing file is flagged so mergeAndLoad skips it next time; a
            // missing file for the tracked load is reported as an ERROR with an empty FILE.
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                boolean is_merge_and_delete = intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.MERGE_AND_DELETE", false);

                if(is_merge_and_delete)
                    markNotFound(AudioCacheService.this, name);
                else if(name != null && name.equals(loadingName))
                {
                    broadcastError();
                    loadingName = "";
                }
            }

            // Errors from merge loads are dropped silently; only the tracked load reports ERROR
            // and frees loadingName.
            if("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.ERROR".equals(intent.getAction()))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                boolean is_merge_and_delete = intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.MERGE_AND_DELETE", false);

                if(!is_merge_and_delete && name != null && name.equals(loadingName))
                {
                    broadcastError();
                    loadingName = "";
                }
            }
        }
    }

    //endregion

    private static Map<String, AudioCacheMap> caches;

    /**
     * Value passed to every AudioCacheMap constructed in this class.
     */
    static int getDefaultCacheSize()
    {
        return 1024;
    }

    /**
     * Publishes a map under its file name in the process-wide registry; a null handle removes the
     * entry instead, which also keeps nulls out of the ConcurrentHashMap, since it rejects null
     * values. Null or empty names are ignored.
     */
    public static void registerCache(String filename, AudioCacheMap handle)
    {
        if(filename == null || filename.length() <= 0)
            return;
        if(caches == null)
            caches = new ConcurrentHashMap<>();
        if(caches == null)
            return;
        if(handle != null) // Add/replace
            caches.put(filename, handle);
        else // delete
            caches.remove(filename);
    }

    /**
     * Returns null for null or empty names, and before any registration has created the registry.
     */
    public static AudioCacheMap findCache(String filename)
    {
        if(filename == null || filename.length() <= 0 || caches == null)
            return null;

        return caches.get(filename);
    }

    /**
     * Persists a per-file flag in the private preferences file named AudioCacheService under
     * "notfound_" plus the file name; apply() writes it asynchronously. mergeAndLoad reads the
     * same key.
     */
    private static void markNotFound(Context context, String filename)
    {
        if(filename == null || filename.length() <= 0)
            return;

        SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (preferences == null)
            return;

        SharedPreferences.Editor editor = preferences.edit();
        if(editor == null)
            return;

        editor.putBoolean("notfound_" + filename, true);
        editor.apply();
    }

    private String currentName = ""; // Имя которое сейчас используем
    private String pendingName = ""; // Cache name to load after the running save completes
    /**
     * Empty when no save runs; startSaver refuses a second save of the same name while it is set.
     */
    private String savingName; // Saver
    /**
     * Empty when no load is tracked; merge loads started by mergeAndLoad never set it.
     */
    private String loadingName; // Loader
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * In-process broadcasts only; every AudioCache announcement goes out through it and every
     * helper-service reply comes in through it.
     */
    LocalBroadcastManager broadcastManager;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * URIs whose download result should lower activeDownloads; null whenever empty.
     */
    private Set<String> queuedUris;
    /**
     * Raised once per showForeground call and lowered by download results; reset to 0 whenever it
     * would go below zero.
     */
    private int activeDownloads;

    /**
     * Each helper below sends an AudioCache action with CATEGORY_DEFAULT through the local
     * broadcast manager; listeners need the same action in their filter.
     */
    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String from_uri, String to_path)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", from_uri);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH", to_path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String from_uri, String to_path)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", from_uri);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH", to_path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Three ERROR variants: with a FILE value, with FILE and ERROR_MESSAGE, and with an empty
     * FILE.
     */
    void broadcastError(String file)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILE", file);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError(String file, String message)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILE", file);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when startDownload finds the file already on disk and skips the download.
     */
    private void broadcastAlreadyInCache(String from_uri, String to_path)
    {
        Intent intent = new Intent();
        intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", from_uri);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH", to_path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Wall-clock milliseconds: last map change, last completed save (taken from its start time),
     * and start of the save in progress.
     */
    private long
            lastChangeTime,
            lastSaveTime,
            saveStartTime;

    /**
     * Example: lastChangeTime 1500 and lastSaveTime 1000 give true; equal values give false, so a
     * fresh service with all three at 0 reports no changes.
     */
    private boolean hasChanges()
    {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Receives file-deletion results from the map and reports each as a DELETED broadcast or an
     * ERROR broadcast with a readable message.
     */
    private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener()
    {
        @Override
        public void onFileDeleted(String from_uri, String to_path, boolean result)
        {
            if(result)
            {
                broadcastDeleted(from_uri, to_path);
            }
            else
                broadcastError(from_uri, getString(R.string.unable_to_delete_file, to_path));
        }
    };

    /**
     * Field initialisers run in textual order, so deleteCallback above is already set here;
     * statusBroadcaster, declared below, is not yet, which is why onCreate attaches it.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);

    private StatusListener externalStatusListener;

    /**
     * Every item state change in the current map passes through here and is re-broadcast as
     * STATUS_CHANGE with the state name and key.
     */
    private StatusListener statusBroadcaster = new StatusListener()
    {
        @Override
        public void onStatusChanged(String key, CacheState state)
        {
            // Stamping the change time is what lets hasChanges, and so saveIfChanged and
            // ONLY_IF_CHANGED saves, see the edit.
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.bravetia.rusv.russianbible.app2021.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.STATUS", state.name());
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILE", key);
            broadcastManager.sendBroadcast(intent);

            if(externalStatusListener != null)
                externalStatusListener.onStatusChanged(key, state);
        }
    };

    //region CacheMap interface

    public final CacheItem getItem(String key)
    {
        // These delegates answer with neutral defaults once onDestroy has set cache to null: an
        // empty item, false or an empty string; the setters do nothing.
        if(cache != null)
            return cache.getItem(key);
        else
            return CacheItem.empty();
    }

    public final boolean contains(String key)
    {
        if(cache != null)
            return cache.contains(key);
        else
            return false;
    }

    public final boolean isCached(String key)
    {
        if(cache != null)
            return cache.isCached(key);
        else
            return false;
    }

    public final String getFilePath(String key)
    {
        if(cache != null)
            return cache.getFilePath(key);
        else
            return "";
    }

    public final String getName(String key)
    {
        if(cache != null)
            return cache.getName(key);
        else
            return "";
    }

    public final void setProgress(String key, int progress, CacheState state)
    {
        if(cache != null)
            cache.setProgress(key, progress, state);
    }

    public final void setProgress(String key, int progress)
    {
        if(cache != null)
            cache.setProgress(key, progress);
    }

    public final void setState(String key, CacheState state)
    {
        if(cache != null)
            cache.setState(key, state);
    }

    public final void setDownloaded(String key, boolean downloaded)
    {
        if(cache != null)
            cache.setDownloaded(key, downloaded);
    }


    //endregion

    //region Privates

    private NotificationCompat.Builder getNotificationBuilder()
    {
        // Built once and reused, so text set by earlier calls stays until overwritten; the channel
        // id matches the channel created in onCreate on Android O and later.
        if (notificationBuilder == null)
        {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Every call raises the download count by one and uses the same notification id as the
     * progress updates.
     */
    private void showForeground(Notification notification)
    {
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Creates the set lazily; adding a URI already present has no effect.
     */
    private void markQueued(String uri)
    {
        if(queuedUris == null)
            queuedUris = new ArraySet<>();
        queuedUris.add(uri);
    }

    final boolean isQueued(String uri)
    {
        if(queuedUris != null && uri != null)
            return queuedUris.contains(uri);
        return false;
    }

    //endregion

    //region Loader and saver

    private void saveIfChanged()
    {
        // Saves only the current map under currentName, and only when a change is newer than the
        // last completed save.
        if(hasChanges())
        {
            long stamp = System.currentTimeMillis();
            startSaver(currentName, cache);
        }
    }

    /**
     * The map is registered under the file name before the saver starts, while the intent itself
     * carries only the name. A request for a name already being saved returns without starting
     * anything.
     */
    private void startSaver(String cache_filename, AudioCacheMap data)
    {
        if(cache_filename == null || cache_filename.length() <= 0)
            return;

        if(data == null)
            return;

        if(cache_filename.equals(savingName))
            return; // Еще не закончилось сохранение предыдущего

        Intent saver = new Intent(this, AudioCacheSaver.class);
        registerCache(cache_filename, data);

        saver.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME", cache_filename);
        savingName = cache_filename;
        // Recorded now and copied to lastSaveTime when SAVED arrives in AudioCacheSaverReceiver.
        saveStartTime = System.currentTimeMillis();

        // ContextCompat uses startForegroundService on Android O and later and startService before
        // that.
        ContextCompat.startForegroundService(this, saver); // Start saver
    }

    /**
     * Starts AudioCacheLoader for a file with plain startService and tracks it in loadingName; a
     * second request for the name being loaded is ignored until its reply clears loadingName.
     */
    final void startLoader(String cache_filename)
    {
        if(cache_filename == null || cache_filename.length() <= 0)
            return;

        if(cache_filename.equals(loadingName))
            return; // Еще не закончилась загрузка

        Intent loader = new Intent(this, AudioCacheLoader.class);
        loader.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME", cache_filename);
        loadingName = cache_filename;

        startService(loader); // Start loader

        // A load that was waiting in pendingName is now started, so it is cleared.
        if(cache_filename.equals(pendingName))
            pendingName = "";
    }

    /**
     * Saves the current map's contents under the given name, which may differ from currentName.
     */
    private void saveCache(String name)
    {
        startSaver(name, cache);
    }

    /**
     * Asks the loader to read another cache file for merging into the current map. Returns without
     * action for names flagged by markNotFound or equal to currentName. loadingName is not set, so
     * a merge load can run beside a tracked load; its result is handled in the MERGE_AND_DELETE
     * branches of AudioCacheLoaderReceiver.
     */
    public final void mergeAndLoad(String name)
    {
        if(name.length() <= 0)
            return;

        boolean not_found = false;

        if(name.length() > 0)
        {
            SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if(preferences != null)
                not_found = preferences.getBoolean("notfound_" + name, false);
        }

        if(not_found || name.equals(currentName))
            return; // Silently fail

        Intent loader = new Intent(this, AudioCacheLoader.class);
        loader.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME", name);
        loader.putExtra("com.bravetia.rusv.russianbible.app2021.extra.MERGE_AND_DELETE", true);

        startService(loader); // Start loader and delete
    }

    //endregion

    //region Service callbacks

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; the id "audio_cache" must match
        // getNotificationBuilder. The channel has low importance, no badge, lights or vibration,
        // and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        {
            // Replaces a missing map or AudioCacheMap.EMPTY with a fresh one before the status
            // listener is attached.
            if(cache == null || cache == AudioCacheMap.EMPTY)
                cache = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);

            cache.statusListener = statusBroadcaster;
            AudioCacheMap.useDirectoryOf(this); // The app's cache folder, before any load or save
        }

        // Each receiver is registered once, guarded by its null field, and unregistered in
        // onDestroy; each filter lists exactly the actions its receiver handles.
        if(downloaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();

            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }

        if(saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();

            if (saverReceiver != null)
            {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Starting from empty names means no save or load counts as running when the
                // service comes up.
                savingName = "";
            }
        }

        if(loaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();

            if (loaderReceiver != null)
            {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingName = "";
            }
        }

        if(updaterReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();

            if (updaterReceiver != null)
            {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Receivers are removed first, so no helper reply is handled by a service being torn down.
        if (downloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null)
        {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingName = "";
        }

        if (loaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingName = "";
        }

        if (updaterReceiver != null)
        {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before cache is cleared below, since it saves the current map.
        saveIfChanged();

        // The map may still be held by the static registry, so its callbacks into this service are
        // detached.
        if(cache != null)
        {
            cache.statusListener = null;
            cache.deleteCallback = null;
        }

        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        {
            // Each action block is checked in turn; at most one matches a given action string.
            String action = intent.getAction();

            // A download asked before any screen set a cache goes to the one the screens use.
            if (action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD") && currentName.length() <= 0)
                setCurrentName("audio_cache.dat");

            if (action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.START"))
            {
                // Don't do anything here.
            }

            if (action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.SAVE_CACHE"))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                // An intent without a file name saves or loads the current cache; with neither,
                // the empty name makes startSaver or startLoader return without action.
                if((name == null || name.length() == 0) && currentName != null && currentName.length() > 0)
                    name = currentName;

                // With ONLY_IF_CHANGED the save is skipped unless a change is newer than the last
                // completed save.
                if(!intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.ONLY_IF_CHANGED", false) || hasChanges())
                    saveCache(name);
            }

            if(action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.LOAD_CACHE"))
            {
                String name = intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FILENAME");
                if((name == null || name.length() == 0) && currentName != null && currentName.length() > 0)
                    name = currentName;

                startLoader(name);
            }

            if (action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.SET_ITEM"))
            {

            }

            // Missing extras default to no overwrite, no autoplay and no PendingIntent.
            if (action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DOWNLOAD"))
                startDownload(intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI"),
                        intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.OVERWRITE", false),
                        intent.getBooleanExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", false),
                        intent.getParcelableExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT"));

            if (action.equals("com.bravetia.rusv.russianbible.app2021.AudioCache.action.DELETE"))
                delete(intent.getStringExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI"));
        }

        return START_NOT_STICKY; // don't restart
    }

    @Override
    public void onTaskRemoved(Intent intent)
    {
        super.onTaskRemoved(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    //endregion

    //region Extra

    public final boolean download(String uri)
    {
        // Download with no overwrite and no autoplay; returns startDownload's result.
        return startDownload(uri, false, false, null);
    }

    /**
     * Начинает скачивать файл из Интернета
     * @param from_uri Из какого файла
     * @param overwrite Перезаписать если уже есть
     * @param autoplay Начать играть после скачивания
     * @param autoPlayIntent Начать играть этим интентом
     */

    public final boolean startDownload(String from_uri, boolean overwrite, boolean autoplay, PendingIntent autoPlayIntent)
    {
        // A URI already in the queue set is reported as accepted without a second request or
        // another count.
        if(isQueued(from_uri))
            return true; // Already downloading

        if(cache == null)
            return false;

        if(from_uri == null || from_uri.length() <= 0)
            return false;

        // Without overwrite, a cached entry whose file still exists is set READY and reported
        // ALREADY_IN_CACHE; a cached entry whose file is missing falls through to a new download.
        if(!overwrite && cache.isCached(from_uri))
        {
            String to_path = cache.getFilePath(from_uri);
            if(new File(to_path).exists())
            {
                cache.setState(from_uri, CacheState.READY);

                broadcastAlreadyInCache(from_uri, to_path);
                return true;
            }
        }

        // With caching disabled nothing is queued and false is returned; this check comes after
        // the already-cached case, so files on disk are still reported.
        if(!CacheSettings.isCacheEnabled())
        {
            return false;
        }

        // Shown only for a download really started, so its result broadcast lowers the counter.
        showForeground(getNotificationBuilder().setContentText("").build());

        // QUEUED is set before the downloader starts; cancelDownload accepts QUEUED or
        // DOWNLOADING.
        cache.setState(from_uri, CacheState.QUEUED);

        // Creates the cache directory and any parents before the downloader writes into it.
        File file = new File(cache.getDirectory());
        file.mkdirs();

        // The temp path is computed by the map and stored on the item; only the final path goes to
        // the downloader.
        String tempPath = cache.getTempPath(from_uri);
        cache.setTempPath(from_uri, tempPath);

        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", from_uri);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TO_PATH", cache.getFilePath(from_uri));
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY", autoplay);
        // Tags the request with the current cache name; FileDownloaderReceiver compares this tag
        // with currentName to decide whether the result belongs to this map.
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUDIO_CACHE_FILENAME", currentName);
        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TIMESTAMP", System.currentTimeMillis());

        if (autoPlayIntent != null)
            intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUTOPLAY_INTENT", autoPlayIntent);

        intent.putExtra("com.bravetia.rusv.russianbible.app2021.extra.OVERWRITE", false);

        // Responses of type text/html are listed as unacceptable for the downloader.
        ArrayList<String> unaceptableMimeTypes = new ArrayList<>();
        unaceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.bravetia.rusv.russianbible.app2021.extra.UNACCEPTABLE_MIME_TYPES", unaceptableMimeTypes);

        startService(intent);

        // Marked after the start request; the downloader's DOWNLOADING broadcast marks it again,
        // which changes nothing.
        markQueued(from_uri);

        return true;
    }

    /**
     * Вернуть путь к папке в которой лежит кеш.
     * @return Путь к папке в которой лежит кеш.
     */

    public final String getCacheDirectory()
    {
        if(cache != null)
            return cache.getDirectory();
        else
            return "";
    }

    /**
     * Удаляет файл из кеша и базы кеша.
     * @param uri Ключ удаляемого файла.
     */

    public final boolean delete(String uri)
    {
        // Returns false if the service is destroyed, the URI is empty, caching is off or the entry
        // is not cached; true means the request was accepted, and the outcome arrives later as
        // DELETED or ERROR.
        if(cache == null)
            return false;

        if(uri == null || uri.length() <= 0)
        {
            return false;
        }

        if(!CacheSettings.isCacheEnabled())
        {
            return false;
        }

        if(!cache.isCached(uri))
            return false;

        String path = cache.getFilePath(uri);
        // An entry without a file path has nothing on disk to remove and is reported as accepted
        // with its state unchanged.
        if(path == null || path.length() <= 0)
        {
            return true;
        }

        // An existing file is deleted asynchronously and the entry reset only on success; a file
        // already gone resets the entry at once, without a DELETED broadcast.
        if(new File(path).exists())
        {
            FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback()
            {
                @Override
                public void onResult(boolean result)
                {
                    if(result)
                    {
                        // The service may have been destroyed before the task finished, leaving
                        // cache null; the broadcast is still sent.
                        if(cache != null)
                        {
                            cache.setDownloaded(uri, false);
                            cache.setState(uri, CacheState.READY);
                        }
                        broadcastDeleted(uri, path);
                    }
                    else
                        broadcastError(uri, getString(R.string.unable_to_delete_file, path));
                }
            });

            task.execute(path);
        }
        else
        {
            cache.setDownloaded(uri, false);
            cache.setState(uri, CacheState.READY);
        }

        return true;
    }

    /**
     * Only items in QUEUED or DOWNLOADING state get a cancel request; the downloader's CANCELLED
     * broadcast then updates the state and counter in FileDownloaderReceiver.
     */
    public final void cancelDownload(String uri)
    {
        if(cache == null)
            return;

        if(uri == null || uri.length() <= 0)
            return;

        CacheState state = cache.getState(uri);
        if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
        {
            // Explicit intent to FileDownloader with the CANCEL action, tagged with the URI, a
            // timestamp and the current cache name, like a download request.
            Intent cancelDownloader = new Intent("com.bravetia.rusv.russianbible.app2021.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            cancelDownloader.putExtra("com.bravetia.rusv.russianbible.app2021.extra.FROM_URI", uri);
            cancelDownloader.putExtra("com.bravetia.rusv.russianbible.app2021.extra.TIMESTAMP", System.currentTimeMillis());
            cancelDownloader.putExtra("com.bravetia.rusv.russianbible.app2021.extra.AUDIO_CACHE_FILENAME", currentName);
            startService(cancelDownloader);
        }
    }

    /**
     * Makes the named map current. save true merges the outgoing map's entries into a registered
     * map; false leaves them out of the new current map.
     */
    private void switchCache(String cache_name, boolean save)
    {
        AudioCacheMap value = findCache(cache_name);

        // No map registered under this name: an empty one takes over and a load is started for it;
        // the outgoing map is not merged in this case, whatever save says.
        if(value == null)
        {
            cache = new AudioCacheMap(getDefaultCacheSize(), deleteCallback);
            cache.statusListener = statusBroadcaster; // We need active listener

            registerCache(cache_name, cache); // Auto updating
            startLoader(cache_name); // Fill it
        }
        else
        {
            value.deleteCallback = deleteCallback;
            value.statusListener = statusBroadcaster;

            // A registry hit reuses that instance after attaching this service's callbacks;
            // merging is skipped when it is already the current map.
            if(save && cache != null && value != cache)
                value.merge(cache);

            cache = value;
        }

        // Set after the switch, so later saves and download tags use the new name.
        currentName = cache_name;
    }

    /**
     * Ignores empty names and the name already current. An outgoing named map is kept in the
     * registry and saved under its old name, so it is not merged into the new one; only on the
     * first naming, with currentName empty, are the unnamed map's entries merged. Example:
     * currentName "" and a registered "a.dat" merge into a.dat; currentName "a.dat" and name
     * "b.dat" save a.dat and take b.dat as is.
     */
    public final void setCurrentName(String name)
    {
        if(name.length() > 0)
        {
            boolean loading_or_saving = false;

            if(cache != null)
            {
                if(name.equals(currentName))
                    return;

                if(currentName != null && currentName.length() > 0)
                {
                    registerCache(currentName, cache); // Keep updating after current cache is loaded
                    saveCache(currentName); // Save immediately
                    loading_or_saving = true;
                }
            }

            switchCache(name, !loading_or_saving);
        }
    }

    //endregion
}
