package com.bravetia.rusv.russianbible.app2021;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad loader: no ad network can be had here, so it shows no ad and leaves the ad
 * layout empty.
 */
public final class AdLoader {
    /**
     * Only static calls; no instance is made.
     */
    private AdLoader() {
    }

    /**
     * Leaves adLayout as it is; no ad is loaded.
     */
    public static void loadBannerAd(Activity activity, LinearLayout adLayout) {
    }

    /**
     * Same as the two-argument form; placement is not used.
     */
    public static void loadBannerAd(Activity activity, LinearLayout adLayout, String placement) {
    }

    /**
     * Does nothing, so callers may call it at any time.
     */
    public static void refresh() {
    }

    public static void onActivityCreated() {
    }
}
