package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports that no track info could be found.
 */
final class Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614007679_a8cc6cbfb4 outer;

    Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoFailedToast(Shoutcastradio_1614007679_a8cc6cbfb4 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        // removeDialog discards the cached progress dialog, so the next lookup creates it afresh.
        this.outer
                .removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
