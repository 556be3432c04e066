/*
 * Runnable that ends a failed track-info lookup by dropping dialog 3 and showing a long toast with
 * the unable-to-get-track-info text.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009984_18435b5bfc_TrackInfoFailedToast implements Runnable {
    /**
     * Held so run() can reach the dialog and toast context.
     */
    final Shoutcastradio_1614009984_18435b5bfc activity;

    Shoutcastradio_1614009984_18435b5bfc_TrackInfoFailedToast(Shoutcastradio_1614009984_18435b5bfc shoutcastradio_1614009984_18435b5bfc) {
        this.activity = shoutcastradio_1614009984_18435b5bfc;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Closes dialog 3 and reports the failure.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
