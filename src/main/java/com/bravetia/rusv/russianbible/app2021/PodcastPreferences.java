package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;

/**
 * The audio screens' preferences: which player they use.
 */
public final class PodcastPreferences {
    private static final String PREFS_NAME = "com.bravetia.rusv.russianbible.app2021.PodcastPreferences";

    private PodcastPreferences() {
    }

    /** The player type stored under "playerType", STREAM when none is stored. */
    public static PlayerType getPlayerType(Context context) {
        String name = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("playerType", PlayerType.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored name matches no PlayerType, so
        // renaming a constant breaks saved preferences.
        return PlayerType.valueOf(name);
    }
}
