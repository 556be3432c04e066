package com.bravetia.rusv.russianbible.app2021;

/**
 * The offline cache's settings, read by AudioCacheService and by the screens' cache sync.
 */
public class CacheSettings {
    /**
     * Whether tracks may be downloaded into the cache, deleted from it and played from it.
     */
    public static boolean isCacheEnabled() {
        // Always true, so callers always take their cache branch.
        return true;
    }

    /**
     * Whether downloads left queued (for example by an earlier run) are started again.
     */
    public static boolean isAutoDownloadEnabled() {
        // Always true, so queued downloads are always restarted.
        return true;
    }
}
