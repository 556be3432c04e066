/*
 * Runnable for a failed track info lookup. It removes dialog 3 first, then shows the
 * unable_to_get_track_info message as a long toast with the activity as context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007943_9271a90ac8_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614007943_9271a90ac8 activity;

    Shoutcastradio_1614007943_9271a90ac8_TrackInfoFailedToast(Shoutcastradio_1614007943_9271a90ac8 shoutcastradio_1614007943_9271a90ac8) {
        this.activity = shoutcastradio_1614007943_9271a90ac8;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
