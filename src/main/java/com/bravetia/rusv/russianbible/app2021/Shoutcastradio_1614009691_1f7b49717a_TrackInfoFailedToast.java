package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Reports a failed track-info lookup. run takes no cause, so every failure shows the same message.
 */
final class Shoutcastradio_1614009691_1f7b49717a_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009691_1f7b49717a activity;

    Shoutcastradio_1614009691_1f7b49717a_TrackInfoFailedToast(Shoutcastradio_1614009691_1f7b49717a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast in place of the info dialog.
        activity.removeDialog(3);
        // LENGTH_LONG gives the message more time on screen than LENGTH_SHORT.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
