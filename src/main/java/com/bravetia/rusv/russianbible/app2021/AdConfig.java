package com.bravetia.rusv.russianbible.app2021;

/**
 * Stand-in for the ad placements: no ad network can be had here; the names only label a layout.
 */
public final class AdConfig {
    /**
     * Placement name passed with a banner request to label the content layout.
     */
    public static final String CONTENT = "content";

    /**
     * Only holds constants, so no instance is ever made.
     */
    private AdConfig() {
    }
}
