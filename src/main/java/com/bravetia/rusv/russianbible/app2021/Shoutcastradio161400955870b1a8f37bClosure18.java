package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio161400955870b1a8f37bClosure18 implements Runnable {
    final Shoutcastradio_1614009558_70b1a8f37b activity;

    Shoutcastradio161400955870b1a8f37bClosure18(Shoutcastradio_1614009558_70b1a8f37b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
