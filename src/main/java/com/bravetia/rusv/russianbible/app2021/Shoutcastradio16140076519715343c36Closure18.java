package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio16140076519715343c36Closure18 implements Runnable {
    final Shoutcastradio_1614007651_9715343c36 outer;
    Shoutcastradio16140076519715343c36Closure18(Shoutcastradio_1614007651_9715343c36 tgt) {
        outer = tgt;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
