/*
 * Runs one load per intent on the service's worker thread. The FILENAME extra names the stored
 * file, and a fresh map is filled from it. The map is registered with AudioCacheService only when
 * the load ends without being cancelled. Every outcome, a missing or empty name included, is
 * broadcast back with the request's extras.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that reads one stored audio cache file (extra FILENAME) into a new AudioCacheMap,
 * registers the map with AudioCacheService under that name and reports LOADED, FILE_NOT_FOUND,
 * CANCELLED or ERROR as a local broadcast carrying the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    private static final String FILENAME_EXTRA = "com.bravetia.rusv.russianbible.app2021.extra.FILENAME";

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent sets it on the
     * worker thread; it is null when no load is running.
     */
    private volatile Cancellable loadTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        Cancellable task = loadTask;
        if (task != null)
            task.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        String name = intent.getStringExtra(FILENAME_EXTRA);
        if (name == null || name.length() <= 0) {
            sendResult("ERROR", intent);
            return;
        }

        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        Cancellable task = new CancelToken();
        loadTask = task;
        try {
            map.load(this, name, task);
            // load returns quietly when cancelled and leaves this map empty, so the token is
            // checked here and the partial map is never registered.
            if (task.isCancelled()) {
                sendResult("CANCELLED", intent);
                return;
            }
            AudioCacheService.registerCache(name, map);
            sendResult("LOADED", intent);
        } catch (FileNotFoundException e) {
            sendResult("FILE_NOT_FOUND", intent);
        } catch (IOException e) {
            e.printStackTrace();
            sendResult("ERROR", intent);
        } finally {
            loadTask = null;
        }
    }

    private void sendResult(String result, Intent sourceIntent) {
        // The outcome ends the action, as in ...broadcast.LOADED; the copied extras let a receiver
        // match the request.
        Intent intent = new Intent("com.bravetia.rusv.russianbible.app2021.AudioCacheLoader.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent.getExtras() != null)
            intent.putExtras(sourceIntent.getExtras());
        broadcastManager.sendBroadcast(intent);
    }
}
