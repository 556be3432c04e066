/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained, using the owner
 * as the context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Shoutcastradio_1614008481_f9c0fefec9 owner;

    TrackInfoErrorRunnable(Shoutcastradio_1614008481_f9c0fefec9 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
