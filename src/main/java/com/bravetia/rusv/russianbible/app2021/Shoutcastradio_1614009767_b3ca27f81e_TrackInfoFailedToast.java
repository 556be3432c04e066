/*
 * Runnable that removes dialog 3 from the outer activity and shows unable_to_get_track_info as a
 * long toast, for when track info cannot be got.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009767_b3ca27f81e_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009767_b3ca27f81e outer;

    Shoutcastradio_1614009767_b3ca27f81e_TrackInfoFailedToast(final Shoutcastradio_1614009767_b3ca27f81e outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);

        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
