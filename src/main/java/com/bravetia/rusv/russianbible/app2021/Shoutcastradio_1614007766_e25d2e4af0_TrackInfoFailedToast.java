package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that the track info could not be retrieved.
 */
final class Shoutcastradio_1614007766_e25d2e4af0_TrackInfoFailedToast implements Runnable {
    /**
     * The activity is the Context for the toast as well as the owner of the dialogs.
     */
    final Shoutcastradio_1614007766_e25d2e4af0 outer;

    Shoutcastradio_1614007766_e25d2e4af0_TrackInfoFailedToast(final Shoutcastradio_1614007766_e25d2e4af0 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        // The progress dialog is closed first so that the toast is not left behind it.
        outer.removeDialog(3);
        // The long duration keeps the message visible after the dialog is gone.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
