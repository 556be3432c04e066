/*
 * Runnable that closes the activity's dialog with id 3 and then shows a long toast saying the
 * track info could not be fetched; it keeps no other state.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008318_0e90fc7194_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614008318_0e90fc7194 outer;

    Shoutcastradio_1614008318_0e90fc7194_TrackInfoFailedToast(Shoutcastradio_1614008318_0e90fc7194 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
