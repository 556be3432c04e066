package com.bravetia.rusv.russianbible.app2021;

/**
 * Marker interface of AudioCacheService; the screens keep a field of this type next to their
 * bound cache service.
 */
public interface PlaylistLoader {
}
