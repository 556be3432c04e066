package com.bravetia.rusv.russianbible.app2021;

/**
 * The kind of player a screen uses; the audio screens play streams and files through AudioService.
 */
public enum PlayerType {
    /**
     * The only kind; every screen uses it.
     */
    STREAM
}
