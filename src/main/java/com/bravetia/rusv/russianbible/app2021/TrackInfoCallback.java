package com.bravetia.rusv.russianbible.app2021;

/**
 * Receives the tags an AssetInfoTask or RemoteInfoTask read, on the main thread; null when they
 * could not be read.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
