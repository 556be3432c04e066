/*
 * Runnable for a failed track-info lookup: it removes the owner's dialog 3 and then shows a long
 * toast with the unable_to_get_track_info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007330_34e88e3e7a_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614007330_34e88e3e7a activity;

    Shoutcastradio_1614007330_34e88e3e7a_TrackInfoFailedToast(final Shoutcastradio_1614007330_34e88e3e7a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
