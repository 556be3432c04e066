/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the activity both as the dialog owner and as the toast's context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007584_47bc249558_TrackInfoFailedToast
    implements Runnable {

    final Shoutcastradio_1614007584_47bc249558 owner;

    Shoutcastradio_1614007584_47bc249558_TrackInfoFailedToast(Shoutcastradio_1614007584_47bc249558 shoutcastradio_1614007584_47bc) {
        owner = shoutcastradio_1614007584_47bc;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
