/*
 * A Runnable meant for posting: it removes the activity's managed dialog 3 and then shows a long
 * toast saying the track info could not be fetched.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009558_70b1a8f37b_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009558_70b1a8f37b activity;

    Shoutcastradio_1614009558_70b1a8f37b_TrackInfoFailedToast(Shoutcastradio_1614009558_70b1a8f37b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
