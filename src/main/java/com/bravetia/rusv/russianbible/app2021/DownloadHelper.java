package com.bravetia.rusv.russianbible.app2021;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP download of one file for FileDownloader.
 */
public class DownloadHelper {
    /**
     * Told how a download goes; onProgress returns true to stop it.
     */
    public interface ProgressListener {
        /** Bytes between two onProgress calls. */
        int getProgressStep();

        /** Returns true when the download must stop. */
        boolean onProgress(long progressBytes);

        /** The size the server announced, 0 when unknown. */
        void setTotalBytes(long totalBytes);
    }

    /**
     * Opens a GET request and waits for its response. Returns null for a URL that is not HTTP;
     * an HTTP error status throws FileNotFoundException.
     * @param userAgent User-Agent header, null for the default one
     */
    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
            int connectTimeout, int readTimeout) throws IOException {
        URLConnection urlConnection = new URL(url).openConnection();
        if (!(urlConnection instanceof HttpURLConnection))
            return null;

        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(true);
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);

        // This sends the request and waits for the response. A 3xx left after redirects, or any
        // 4xx or 5xx, ends in FileNotFoundException.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            // The caller never gets this connection, so it is closed here.
            connection.disconnect();
            throw new FileNotFoundException("HTTP " + code + ": " + url);
        }
        return connection;
    }

    /**
     * True when the response's content type (without parameters) is one of mimeTypes.
     */
    public static boolean hasContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null)
            return false;

        // Drops parameters and case, e.g. "Audio/MPEG; charset=x" becomes "audio/mpeg".
        int idx = contentType.indexOf(';');
        if (idx >= 0)
            contentType = contentType.substring(0, idx);
        contentType = contentType.trim().toLowerCase(Locale.ROOT);

        for (String mimeType : mimeTypes) {
            // Null entries in mimeTypes never match.
            if (mimeType != null && contentType.equals(mimeType.toLowerCase(Locale.ROOT)))
                return true;
        }
        return false;
    }

    /**
     * Writes the response body into a ".tmp" file beside toFile and renames it to toFile once the
     * whole body has arrived, so a broken or stopped download never looks like a finished file.
     * When the listener asks to stop, the partial file is deleted and toFile is left as it was.
     */
    public static void downloadToFile(HttpURLConnection connection, File toFile, ProgressListener listener)
            throws IOException {
        // The temp file sits beside the target so that the final rename stays in one directory.
        File tempFile = new File(toFile.getPath() + ".tmp");
        File dir = toFile.getParentFile();
        if (dir != null)
            dir.mkdirs();

        if (listener != null)
            listener.setTotalBytes(Math.max(connection.getContentLengthLong(), 0));
        // A step below 1 is raised to 1.
        int step = listener != null ? Math.max(listener.getProgressStep(), 1) : Integer.MAX_VALUE;

        boolean stopped = false;
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[16 * 1024];
            long total = 0;
            long nextReport = step;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
                // Reports come at most once per read and at least one step apart. For example,
                // with step 40000 and 16384-byte reads, the first report is at 49152 and the next
                // is due at 89152.
                if (listener != null && total >= nextReport) {
                    nextReport = total + step;
                    if (listener.onProgress(total)) {
                        stopped = true;
                        break;
                    }
                }
            }
            // There is always a final report with the full total unless the download already
            // stopped. If this report asks to stop, the complete file is discarded too.
            if (!stopped && listener != null && listener.onProgress(total))
                stopped = true;
        } catch (IOException e) {
            // Both streams are closed before this runs, so the partial file can be deleted.
            tempFile.delete();
            throw e;
        } finally {
            // The connection is closed on every path: success, stop and error.
            connection.disconnect();
        }

        if (stopped) {
            tempFile.delete();
            return;
        }

        // The old file is removed first because renameTo may fail onto an existing file. Between
        // the delete and the rename, toFile does not exist.
        if (toFile.exists() && !toFile.delete()) {
            tempFile.delete();
            throw new IOException("Unable to replace " + toFile);
        }
        if (!tempFile.renameTo(toFile)) {
            tempFile.delete();
            throw new IOException("Unable to rename " + tempFile + " to " + toFile);
        }
    }
}
