package com.bravetia.rusv.russianbible.app2021;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the tags of a track bundled in the assets (opened uncompressed with openFd) and hands them
 * to the callback; null when the file has none or cannot be read.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoCallback callback;

    public AssetInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        try {
            // Only the first descriptor is read; one is passed per task.
            InputStream in = files[0].createInputStream();
            try {
                return readTags(in);
            } finally {
                // Closed whether or not readTags throws.
                in.close();
            }
        } catch (IOException e) {
            // The callback still runs, with null, as for a file without tags.
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
