/*
 * Runnable for a track-info lookup that produced nothing: it removes dialog 3 from the owner, then
 * shows the unable_to_get_track_info string as a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007285_e6dcb53622_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614007285_e6dcb53622 activity;

    Shoutcastradio_1614007285_e6dcb53622_TrackInfoFailedToast(Shoutcastradio_1614007285_e6dcb53622 shoutcastradio_1614007285_e6dcb) {
        this.activity = shoutcastradio_1614007285_e6dcb;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
