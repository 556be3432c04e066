/*
 * Runnable bound to one activity, which it uses both for removeDialog(3) and as the Context of the
 * unable_to_get_track_info toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009938_78b5d4e363_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009938_78b5d4e363 activity;

    Shoutcastradio_1614009938_78b5d4e363_TrackInfoFailedToast(Shoutcastradio_1614009938_78b5d4e363 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        return;
    }
}
