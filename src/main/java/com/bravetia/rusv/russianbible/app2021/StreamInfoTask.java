package com.bravetia.rusv.russianbible.app2021;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its Shoutcast server: the 7.html page on the stream's host and
 * port. The listener gets the parsed status, or an error with the stream's url and a code, followed
 * by {@link ShoutcastInfo#empty()} so the dialog still opens.
 */
public class StreamInfoTask extends TrackInfoTask<String, ShoutcastInfo> {
    /** The server answered with something that is not a status line. */
    static final int ERROR_NOT_A_STATUS_PAGE = -1;
    /** The server could not be reached or the connection broke; worth trying again later. */
    static final int ERROR_NETWORK = -2;
    /** The server refused the status page (an HTTP error). */
    static final int ERROR_HTTP_STATUS = -3;

    public interface PlaybackListener {
        void onInfoReceived(ShoutcastInfo info);

        void onError(String url, int code);
    }

    private final PlaybackListener listener;
    private String url;
    /**
     * Set only on paths that return null, and read only in onPostExecute.
     */
    private int errorCode;

    public StreamInfoTask(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastInfo doInBackground(String... urls) {
        // Only the first url is used; a call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        url = urls[0];
        try {
            URL stream = new URL(url);
            URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) status.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Shoutcast servers send the status page only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = ERROR_HTTP_STATUS;
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The size is checked before each read, so the page can reach 16384 + 4095 = 20479
                // bytes; a read of 0 also ends the loop.
                for (int n; page.size() < 16384 && (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
                ShoutcastInfo info = ShoutcastInfo.parse(page.toString("UTF-8"));
                if (info == null) {
                    errorCode = ERROR_NOT_A_STATUS_PAGE;
                }
                return info;
            } finally {
                // This also runs on the early return for an HTTP error.
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = ERROR_NETWORK;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ShoutcastInfo info) {
        if (info == null) {
            listener.onError(url, errorCode);
            info = ShoutcastInfo.empty();
        }
        listener.onInfoReceived(info);
    }
}
