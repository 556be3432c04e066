/*
 * Runnable that, when run, removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info string, using the activity as context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009418_1b7b6b8633_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009418_1b7b6b8633 activity;

    Shoutcastradio_1614009418_1b7b6b8633_TrackInfoFailedToast(final Shoutcastradio_1614009418_1b7b6b8633 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
