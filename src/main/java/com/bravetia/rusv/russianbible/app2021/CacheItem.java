package com.bravetia.rusv.russianbible.app2021;

/**
 * One entry of the audio cache, as AudioCacheService.getItem hands it to the screens: whether the
 * track is downloaded, the name of its file in the cache directory and its state.
 */
public class CacheItem {
    /**
     * The state of a track in the cache and in the player. The names travel in the STATUS extra
     * of the cache's STATUS_CHANGE broadcast and in the stored cache file.
     */
    public enum CacheState {
        /**
         * Renaming a constant changes the names sent in the broadcast and written to the stored
         * file.
         */
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        READY,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED,
        CANCELLED,
        ERROR
    }

    /** True once the track's file has been downloaded into the cache. */
    public boolean downloaded;

    /** Name of the track's file in the cache directory; null or "" when there is none. */
    public String fileName;

    /**
     * A new entry starts as NONE, not downloaded and with no file.
     */
    public CacheState state = CacheState.NONE;

    /** Last progress set for the track (AudioCacheMap.setProgress). */
    int progress;

    /** Path of the partial file while the track downloads (AudioCacheMap.setTempPath). */
    String tempPath;

    CacheItem() {
    }

    /**
     * Copies every field, so a field added to this class must be copied here too.
     */
    CacheItem(CacheItem other) {
        downloaded = other.downloaded;
        fileName = other.fileName;
        state = other.state;
        progress = other.progress;
        tempPath = other.tempPath;
    }

    /**
     * An entry for a track the cache does not know.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
