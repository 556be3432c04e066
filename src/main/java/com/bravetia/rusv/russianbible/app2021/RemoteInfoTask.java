package com.bravetia.rusv.russianbible.app2021;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the tags at the start of a remote track file over HTTP and hands them to the callback;
 * null when the file has none or cannot be fetched.
 */
public class RemoteInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoCallback callback;

    public RemoteInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                // Any status but 200 is reported like a file without tags.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                return readTags(in);
            } finally {
                // The connection is released even when readTags throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // A timeout or other I/O failure also ends as null, so the callback can't tell it from
            // a file with no tags.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // The callback is always called, also with null.
        callback.onTrackInfo(info);
    }
}
