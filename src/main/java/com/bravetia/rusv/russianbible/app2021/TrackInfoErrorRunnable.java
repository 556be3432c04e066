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
        // Closes dialog 3 before showing the toast.
        owner.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
