/*
 * Runnable that, when run, removes dialog 3 from the activity and shows the
 * unable-to-get-track-info string as a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009335_5bc1b39412_TrackInfoFailedToast
implements Runnable {
    final Shoutcastradio_1614009335_5bc1b39412 outer;

    Shoutcastradio_1614009335_5bc1b39412_TrackInfoFailedToast(Shoutcastradio_1614009335_5bc1b39412 shoutcastradio) {
        this.outer = shoutcastradio;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The activity serves as the toast's context.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
