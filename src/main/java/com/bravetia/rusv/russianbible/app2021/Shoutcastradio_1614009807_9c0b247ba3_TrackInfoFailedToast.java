/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the activity as the toast's Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009807_9c0b247ba3_TrackInfoFailedToast implements Runnable {
    Shoutcastradio_1614009807_9c0b247ba3_TrackInfoFailedToast
      (Shoutcastradio_1614009807_9c0b247ba3 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Shoutcastradio_1614009807_9c0b247ba3 activity;
}
