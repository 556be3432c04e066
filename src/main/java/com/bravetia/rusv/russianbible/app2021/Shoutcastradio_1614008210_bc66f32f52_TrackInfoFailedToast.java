/*
 * Runnable that holds only the owner: run() removes the owner's dialog 3 first and then shows a
 * long toast with the unable_to_get_track_info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008210_bc66f32f52_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614008210_bc66f32f52 owner;

    Shoutcastradio_1614008210_bc66f32f52_TrackInfoFailedToast(Shoutcastradio_1614008210_bc66f32f52 runningservicelist) {
        owner = runningservicelist;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
