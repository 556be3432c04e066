/*
 * Runnable for a failed track-info lookup: it removes the owner's dialog with id 3 and then shows
 * a long toast with the unable_to_get_track_info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005963_c849479bc9_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614005963_c849479bc9 outer;

    Shoutcastradio_1614005963_c849479bc9_TrackInfoFailedToast(Shoutcastradio_1614005963_c849479bc9 shoutcastradio_1614005963_c849479bc9) {
        outer = shoutcastradio_1614005963_c849479bc9;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // show() is required because Toast.makeText only builds the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
