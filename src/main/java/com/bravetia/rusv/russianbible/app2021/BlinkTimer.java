package com.bravetia.rusv.russianbible.app2021;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second between start and stop, for example to blink
 * the time display while playback is paused.
 */
public class BlinkTimer {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            // The tick re-posts itself, so ticks keep coming every 500 ms until stop() removes the
            // pending post.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    /** Starts ticking; does nothing when already running. */
    public void start() {
        if (!running) {
            running = true;
            // The first tick comes one interval after start, not at once.
            handler.postDelayed(loop, INTERVAL_MS);
        }
    }

    /** Stops ticking; no tick runs after this. */
    public void stop() {
        running = false;
        handler.removeCallbacks(loop);
    }
}
