/*
 * Background service that downloads one URL per request to a file and reports each stage as a
 * local broadcast carrying the request's own extras. IntentService queues requests and runs them
 * one at a time on its worker thread in onHandleIntent, which calls downloadFile; that broadcasts
 * DOWNLOADING, ProgressReporter then broadcasts PROGRESS, and onHandleIntent ends with DOWNLOADED,
 * ERROR or CANCELLED. CANCEL requests are acted on at once in onStartCommand on the main thread,
 * setting cancelled flags that the running download reads; the volatile fields carry this state
 * between the two threads.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * URI and timestamp of the request being handled; onStartCommand compares an incoming CANCEL
     * against them.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Reporter of the current download, replaced for each download and flagged by CANCEL and
     * onDestroy.
     */
    ProgressReporter progressReporter;
    /**
     * Set by CANCEL or onDestroy, reset at the start of each request, and checked after
     * downloadFile returns.
     */
    private volatile boolean cancelled;
    /**
     * Created in onCreate; every broadcast goes through it, so receivers must register with
     * LocalBroadcastManager.
     */
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success, or immediately when it exists and overwriting is off;
     * returns null on missing arguments or any IOException, after broadcasting ERROR. A directory
     * target gets a file name guessed from the URI; if none can be guessed, an
     * IllegalArgumentException leaves this method uncaught.
     */
    private File downloadFile(String fromUri, String toPath,
            String acceptHeader, Collection<String> unacceptableMimeTypes,
            boolean alwaysDownload, Intent popIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File toFile = new File(toPath);

        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);

            if (filename == null) {
                throw new IllegalArgumentException(
                        getString(R.string.unable_to_determine_filename));
            }

            toFile = new File(toFile, filename);
        }

        // Reusing an existing file opens no connection and sends no DOWNLOADING broadcast.
        if (!alwaysDownload && toFile.exists()) {
            return toFile;
        }

        WifiManager.WifiLock wifiLock = null;

        try {
            Context context = getApplicationContext();

            WifiManager wifi = ( WifiManager )
                    context.getSystemService(Context.WIFI_SERVICE);

            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL,
                    "Andromo-FileDownloader");

            if (wifiLock != null) {
                // Not reference counted, so the single release in finally frees it; a failed
                // acquire is logged and the download goes on without the lock.
                wifiLock.setReferenceCounted(false);

                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String toPath2 = toFile.getAbsolutePath();

            Intent intent = new Intent();

            intent.setAction(
                    "com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.DOWNLOADING");

            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Copying the request's extras lets receivers match the broadcast to their request;
            // FROM_URI and TO_PATH then overwrite any copies, TO_PATH with the resolved path, e.g.
            // directory /x plus guessed name book.zip gives /x/book.zip.
            if (popIntent != null) {
                intent.putExtras(popIntent.getExtras());
            }

            intent.putExtra(
                    "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                    fromUri);

            intent.putExtra(
                    "com.bravetia.rusv.russianbible.app2021.extra.TO_PATH",
                    toPath2);

            broadcastManager.sendBroadcast(intent);

            // Stored in the field so a CANCEL or onDestroy on another thread can flag this
            // download's reporter.
            progressReporter = new ProgressReporter(fromUri, new Intent(popIntent));
            ProgressReporter reporter = progressReporter;

            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }

            HttpURLConnection connection = DownloadHelper.openConnection(fromUri,
                    acceptHeader, null, 30000, 60000);

            if (connection != null) {
                // A response whose content type is in the unacceptable list is rejected as
                // FileNotFoundException, which the IOException handler turns into an ERROR
                // broadcast.
                if (unacceptableMimeTypes != null
                        && DownloadHelper.hasContentType(connection, unacceptableMimeTypes)) {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }

                DownloadHelper.downloadToFile(connection, toFile, reporter);
            }

            return toFile;
        } catch (IOException e) {
            e.printStackTrace();

            sendError(fromUri, e.getMessage(), popIntent);
        } finally {
            // Checked with isHeld because acquire may have failed.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    /**
     * Same shape as ERROR but with no message extra.
     */
    private void sendCancelled(String fromUri, Intent popIntent) {
        Intent intent = new Intent();

        intent.setAction(
                "com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.CANCELLED");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (popIntent != null) {
            intent.putExtras(popIntent.getExtras());
        }

        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                fromUri);

        broadcastManager.sendBroadcast(intent);
    }

    private void sendError(String fromUri, String message, Intent popIntent) {
        Intent intent = new Intent();

        intent.setAction(
                "com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.ERROR");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (popIntent != null) {
            intent.putExtras(popIntent.getExtras());
        }

        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                fromUri);

        intent.putExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.ERROR_MESSAGE",
                message);

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags the running download so its reporter stops broadcasting and returns true from
        // onProgress while the service is torn down.
        cancelled = true;

        if (progressReporter != null) {
            progressReporter.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // CANCEL intents were already handled in onStartCommand.
        if ("com.bravetia.rusv.russianbible.app2021.FileDownloader.action.CANCEL"
                .equals(intent.getAction())) {
            return;
        }

        // Reset per request so a cancel aimed at an earlier request does not carry over.
        cancelled = false;

        fromUri = intent.getStringExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");

        timestamp = intent.getLongExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.TIMESTAMP", 0);

        String toPath = intent.getStringExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.TO_PATH");

        String acceptHeader = intent.getStringExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.ACCEPT_HEADER");

        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.UNACCEPTABLE_MIME_TYPES");

        // Defaults to true, so without this extra an existing file is downloaded again.
        boolean alwaysDownload = intent.getBooleanExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.OVERWRITE", true);

        // Missing URI or path is reported as ERROR without any network access.
        if (fromUri == null || toPath == null) {
            sendError(fromUri, getString(R.string.error_invalid_parameters),
                    intent);
            return;
        }

        File file = downloadFile(fromUri, toPath,
                acceptHeader, unacceptableMimeTypes,
                alwaysDownload, intent);

        // cancelled is checked first, so a download flagged during transfer reports CANCELLED even
        // if a file came back; DOWNLOADED carries the absolute path of the written or reused file.
        if (cancelled) {
            sendCancelled(fromUri, intent);
        }
        else if (file != null) {
            String fromUri2 = fromUri;

            String toPath2 = file.getAbsolutePath();

            Intent intent2 = new Intent();

            intent2.setAction(
                    "com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.DOWNLOADED");

            intent2.addCategory(Intent.CATEGORY_DEFAULT);

            if (intent != null) {
                intent2.putExtras(intent.getExtras());
            }

            intent2.putExtra(
                    "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                    fromUri2);

            intent2.putExtra(
                "com.bravetia.rusv.russianbible.app2021.extra.TO_PATH",
                    toPath2);

            broadcastManager.sendBroadcast(intent2);
        }
    }

    /**
     * Runs on the main thread for each start request before the intent is queued, so a CANCEL
     * takes effect while a download is still running; super then queues it, and onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (action != null &&
                    action.equals(
                            "com.bravetia.rusv.russianbible.app2021.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI");

                long timestamp = intent.getLongExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.TIMESTAMP", 0);

                // A cancel request older than the current download is ignored
                boolean timestampOk = true;

                // Applies only when both stamps are set: a CANCEL stamped 100 against a download
                // stamped 200 is ignored, while 0 on either side always passes.
                if (timestamp != 0 && this.timestamp != 0) {
                    if (timestamp < this.timestamp) {
                        timestampOk = false;
                    }
                }

                // Because && binds tighter than ||, a CANCEL without FROM_URI cancels whatever is
                // running regardless of timestamp; otherwise the URI must be non-empty, equal the
                // current one and pass the timestamp test.
                if (fromUri == null || fromUri.length() > 0 &&
                        fromUri.equals(this.fromUri) && timestampOk) {
                    cancelled = true;

                    if (progressReporter != null) {
                        progressReporter.cancelled = true;
                    }

                    sendCancelled(this.fromUri, intent);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Receives progress callbacks from DownloadHelper and turns them into PROGRESS broadcasts
     * carrying the original request's extras; its cancelled flag is what onProgress returns.
     */
    final class ProgressReporter implements DownloadHelper.ProgressListener {
        private String fromUri;
        private Intent intent;
        private long totalBytes;
        boolean cancelled;

        ProgressReporter(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        // Bytes between progress updates: 5% of the total, at least 2 MB
        @Override
        public int getProgressStep() {
            // For 100 MB total the step is 5 MB; for 10 MB, 5% is 0.5 MB, so 2 MB is used, as it
            // is while the total is still 0.
            return Math.max(( int ) ( totalBytes * 0.05 ), 1024 * 1024 * 2);
        }

        @Override
        public boolean onProgress(long progressBytes) {
            // Once cancelled, no further PROGRESS broadcasts are sent and true is returned to the
            // caller.
            if (!cancelled) {
                Intent progressIntent = new Intent();

                progressIntent.setAction(
                        "com.bravetia.rusv.russianbible.app2021.FileDownloader.broadcast.PROGRESS");

                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);

                if (intent != null) {
                    progressIntent.putExtras(intent.getExtras());
                }

                progressIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.FROM_URI",
                        fromUri);

                progressIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.PROGRESS_BYTES",
                        progressBytes);

                // Whatever setTotalBytes last supplied, or 0 if it was never called.
                progressIntent.putExtra(
                        "com.bravetia.rusv.russianbible.app2021.extra.TOTAL_BYTES",
                        totalBytes);

                broadcastManager.sendBroadcast(progressIntent);
            }

            return cancelled;
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
