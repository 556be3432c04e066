/*
 * Runnable that discards the activity's dialog 3 and then shows a long toast with the
 * unable_to_get_track_info message, using the activity as the toast's context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005895_b86dd4abe2_TrackInfoFailedToast
implements Runnable {
    final Shoutcastradio_1614005895_b86dd4abe2 activity;
    Shoutcastradio_1614005895_b86dd4abe2_TrackInfoFailedToast(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2) {
        this.activity = shoutcastradio_1614005895_b86dd4abe2;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
