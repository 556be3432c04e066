package com.bravetia.rusv.russianbible.app2021;

/**
 * Told by an AudioCacheMap whenever one of its entries changes.
 */
public interface StatusListener {
    /**
     * key names the entry that changed, and state is its new state.
     */
    void onStatusChanged(String key, CacheItem.CacheState state);
}
