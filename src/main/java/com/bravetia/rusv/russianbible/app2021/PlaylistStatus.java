package com.bravetia.rusv.russianbible.app2021;

/**
 * What a playlist manager is doing or last did. Stored by name in its preferences and sent by name
 * in its broadcasts, so the names must not change.
 */
public enum PlaylistStatus {
    /**
     * New values may be added, but a stored or broadcast name must never be renamed or removed.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
