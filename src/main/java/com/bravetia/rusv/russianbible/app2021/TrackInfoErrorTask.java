/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying track info could not
 * be fetched.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    TrackInfoErrorTask(Shoutcastradio_1614007364_d5c4853c17 parent) {
	this.outer = parent;
    }

    @Override
    public final void run() {
	outer.removeDialog(3);
	Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    final Shoutcastradio_1614007364_d5c4853c17 outer;
}
