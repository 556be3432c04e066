/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the activity as the toast's context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007651_9715343c36_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614007651_9715343c36 outer;
    Shoutcastradio_1614007651_9715343c36_TrackInfoFailedToast(Shoutcastradio_1614007651_9715343c36 tgt) {
        outer = tgt;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
