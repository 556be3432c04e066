/*
 * Runnable that reports a failed track info lookup: it removes dialog 3 and shows a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009634_836bc173da_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009634_836bc173da activity;

    Shoutcastradio_1614009634_836bc173da_TrackInfoFailedToast(final Shoutcastradio_1614009634_836bc173da activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog also drops the saved dialog, so a later showDialog(3) creates it again.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
