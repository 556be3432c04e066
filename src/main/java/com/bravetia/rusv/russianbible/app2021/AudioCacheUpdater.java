/*
 * Records a finished audio download in the cache map file on a worker thread. A SET_DOWNLOADED
 * intent must carry three non-empty string extras: the map file name, the item key and its path.
 * The map is loaded from that file, the key is marked downloaded with its path, and the map is
 * saved back. Each outcome is sent as a local broadcast (saved, cancelled or error) carrying the
 * request's extras. onStartCommand runs first on the main thread: on Android O and later it
 * promotes the service to foreground in the channel made by onCreate, and on a CANCEL intent it
 * cancels the token held in downloadTask.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * Shared by the channel created in onCreate and the notification built in onStartCommand, so
     * the two must stay equal.
     */
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;

    /**
     * Set only on Android O and later, when startForeground is called; every path that stops
     * foreground clears it.
     */
    private boolean isForeground;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Token of the load or save now running, so onStartCommand or onDestroy on the main thread can
     * cancel it; null between tasks.
     */
    private Cancellable downloadTask;

    /**
     * Copies the request's extras so receivers can tell which key and file the failure belongs to.
     */
    private void sendErrorBroadcast(Intent sourceIntent){
        Intent localIntent = new Intent();
        localIntent.setAction(AUDIO_CACHE_UPDATER_BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            localIntent.putExtras(sourceIntent.getExtras());
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }

    private void sendCancelledBroadcast(Intent sourceIntent) {
        Intent localIntent = new Intent();
        localIntent.setAction(AUDIO_CACHE_UPDATER_BROADCAST_CANCELLED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            localIntent.putExtras(sourceIntent.getExtras());
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Actions this service accepts; only SET_DOWNLOADED does work in onHandleIntent.
     */
    static private final String AUDIO_CACHE_UPDATER_ACTION_SET_DOWNLOADED =
            "com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.action.SET_DOWNLOADED";
    static private final String AUDIO_CACHE_UPDATER_ACTION_CANCEL =
            "com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.action.CANCEL";

    /**
     * Result actions sent through the local broadcast manager, each carrying the original extras.
     */
    static private final String AUDIO_CACHE_UPDATER_BROADCAST_SAVED =
            "com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.SAVED";
    static private final String AUDIO_CACHE_UPDATER_BROADCAST_CANCELLED =
            "com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.CANCELLED";
    static private final String AUDIO_CACHE_UPDATER_BROADCAST_ERROR =
            "com.bravetia.rusv.russianbible.app2021.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Extra keys read from a SET_DOWNLOADED intent; a missing or empty value for any of them gives
     * an error broadcast and no change to the map.
     */
    static private final String AUDIO_CACHE_FILENAME_EXTRA = "com.bravetia.rusv.russianbible.app2021.extra.AUDIO_CACHE_FILENAME";
    static private final String KEY_EXTRA = "com.bravetia.rusv.russianbible.app2021.extra.KEY";
    static private final String PATH_EXTRA = "com.bravetia.rusv.russianbible.app2021.extra.PATH";

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every break of this label skips the rest of the request but still reaches the
        // stopForeground step below.
        handleIntent:
        if (intent != null) {
            final String action = intent.getAction();
            if (AUDIO_CACHE_UPDATER_ACTION_SET_DOWNLOADED.equals(action)) {
                final String audioCacheFileName = intent.getStringExtra(AUDIO_CACHE_FILENAME_EXTRA);
                if(audioCacheFileName == null || audioCacheFileName.length() <= 0) {
                    sendErrorBroadcast(intent);
                    break handleIntent;
                }
                final String key = intent.getStringExtra(KEY_EXTRA);
                if(key == null || key.length() <= 0) {
                    sendErrorBroadcast(intent);
                    break handleIntent;
                }
                final String path = intent.getStringExtra(PATH_EXTRA);
                if(path == null || path.length() <= 0) {
                    sendErrorBroadcast(intent);
                    break handleIntent;
                }
                // The token is published before load starts so a cancel arriving meanwhile reaches
                // it.
                AudioCacheMap audioCacheMap = new AudioCacheMap();
                final Cancellable loadTask = new CancelToken();
                downloadTask = loadTask;
                // FileNotFoundException is caught before IOException, so a missing map file leaves
                // an empty map and the entry is still written and saved, while any other read
                // error aborts.
                try {
                    audioCacheMap.load(this, audioCacheFileName, loadTask);
                    // A cancelled load ends the request before the map is changed or saved.
                    if (loadTask.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        downloadTask = null;
                        break handleIntent;
                    }
                    downloadTask = null;
                }
                catch (FileNotFoundException e) {
                    // try to continue normal operation
                }
                catch (IOException e) {
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    downloadTask = null;
                    break handleIntent;
                }
                // These three calls mark the entry; they run whether the map was read or the file
                // was missing.
                audioCacheMap.setPath(key, path);
                audioCacheMap.setDownloaded(key, true);
                audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
                if(audioCacheFileName != null && audioCacheFileName.length() > 0) {
                    final Cancellable saveTask = new CancelToken();
                    downloadTask = saveTask;
                    try {
                        audioCacheMap.save(this, audioCacheFileName, saveTask);
                        // A cancelled save sends only the cancelled broadcast, never saved.
                        if (saveTask.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            break handleIntent;
                        }
                        downloadTask = null;
                        Intent localIntent = new Intent();
                        localIntent.setAction(AUDIO_CACHE_UPDATER_BROADCAST_SAVED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            localIntent.putExtras(intent.getExtras());
                        }
                        localBroadcastManager.sendBroadcast(localIntent);
                        break handleIntent;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after save throws an IOException.
                sendErrorBroadcast(intent);
            } else if (AUDIO_CACHE_UPDATER_ACTION_CANCEL.equals(action)) {
                /* currently ignored */
            }
        }
        // Drops the notification once this intent is handled, so it shows only while work is
        // running.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    /**
     * NotificationChannel exists only from Android O, hence the version check; the channel is
     * silent and hidden on the lock screen.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Cancels a load or save still running so the worker stops at its next check.
     */
    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (isForeground)
        {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL acts at once even while the
     * worker is busy. The intent still reaches onHandleIntent, which ignores CANCEL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification =
                        new NotificationCompat.Builder(getApplicationContext(), channelId)
                                .setContentTitle(getString(R.string.audio_notification_saving))
                                .setContentText("")
                                .setCategory(Notification.CATEGORY_SERVICE)
                                .setSmallIcon(R.drawable.ic_save_white_24dp)
                                .setShowWhen(false)
                                .build();

                isForeground = true;
                startForeground(notificationId, notification);
            }
            final String action = intent.getAction();
            if (action != null && action.equals(AUDIO_CACHE_UPDATER_ACTION_CANCEL)) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                // Called even if no task was running, since the notification was just shown above
                // on Android O and later.
                stopForeground(true);
                isForeground = false;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
