/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info string; the
 * activity serves both as the dialog owner and as the toast's context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007612_a0bc323d5c_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614007612_a0bc323d5c activity;

    Shoutcastradio_1614007612_a0bc323d5c_TrackInfoFailedToast(final Shoutcastradio_1614007612_a0bc323d5c activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // dialog 3: progress
        activity.removeDialog(3);
        Toast.makeText(activity,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
