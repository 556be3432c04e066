/*
 * Runnable used when track info cannot be loaded: it removes dialog 3, then shows
 * unable_to_get_track_info as a long toast with outer as its Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class  Shoutcastradio_1614009662_c89e8ea064_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009662_c89e8ea064 outer;

    Shoutcastradio_1614009662_c89e8ea064_TrackInfoFailedToast(Shoutcastradio_1614009662_c89e8ea064 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
