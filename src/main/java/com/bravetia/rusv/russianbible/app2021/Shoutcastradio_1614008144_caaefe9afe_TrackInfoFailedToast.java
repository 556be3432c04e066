package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Run when track info cannot be fetched: it closes dialog 3 and shows a long toast.
 */
final class Shoutcastradio_1614008144_caaefe9afe_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614008144_caaefe9afe outer;

    Shoutcastradio_1614008144_caaefe9afe_TrackInfoFailedToast(Shoutcastradio_1614008144_caaefe9afe shoutcastradio_1614008144_caaefe9afe) {
        this.outer = shoutcastradio_1614008144_caaefe9afe;
    }

    @Override
    public final void run() {
        // removeDialog drops the dialog instance, so the next showDialog(3) creates it again
        // through onCreateDialog.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
