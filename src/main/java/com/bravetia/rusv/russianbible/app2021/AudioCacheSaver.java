/*
 * Saves one cache map per intent on the service's worker thread. The FILENAME extra is both the
 * name the map was registered under in AudioCacheService and the name of the app file that is
 * written. From API 26 the service goes foreground as each start arrives, showing a low-importance
 * notification on its own channel. It leaves the foreground state when destroyed, which also
 * cancels a save still running. Outcomes go out as local broadcasts carrying the request's extras.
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

import java.io.IOException;

/**
 * Service that writes the AudioCacheMap registered with AudioCacheService under one name (extra
 * FILENAME) to the app's file of that name, and reports SAVED, CANCELLED or ERROR as a local
 * broadcast carrying the request's extras. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    private static final String FILENAME_EXTRA = "com.bravetia.rusv.russianbible.app2021.extra.FILENAME";

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile: it is set on the worker thread and read by onDestroy on the main thread.
     */
    private volatile Cancellable saveTask;

    /**
     * Set only when startForeground was called, so onDestroy removes the notification only in that
     * case.
     */
    private boolean isForeground;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before onStartCommand builds a notification for it, and
            // onCreate runs first. It is kept silent, hidden on the lock screen and without a
            // badge.
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so from API 26 it must go foreground at once.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setContentText("")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            isForeground = true;
            startForeground(R.id.audio_cache_save_notification, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A cancelled save stops writing and deletes its temporary file, so the stored file stays
        // as it was.
        Cancellable task = saveTask;
        if (task != null)
            task.cancel();
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String name = intent.getStringExtra(FILENAME_EXTRA);
        AudioCacheMap map = AudioCacheService.findCache(name);
        // No map is registered under that name, so there is nothing to write.
        if (map == null) {
            sendResult("ERROR", intent);
            return;
        }

        Cancellable task = new CancelToken();
        saveTask = task;
        try {
            map.save(this, name, task);
            // save returns normally when cancelled, so the token, not an exception, tells
            // CANCELLED from SAVED.
            sendResult(task.isCancelled() ? "CANCELLED" : "SAVED", intent);
        } catch (IOException e) {
            e.printStackTrace();
            sendResult("ERROR", intent);
        } finally {
            saveTask = null;
        }
    }

    private void sendResult(String result, Intent sourceIntent) {
        // The action is the prefix plus the outcome, as in ...AudioCacheSaver.broadcast.SAVED; the
        // copied extras let a receiver match the request.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCacheSaver.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent.getExtras() != null)
            intent.putExtras(sourceIntent.getExtras());
        broadcastManager.sendBroadcast(intent);
    }
}
