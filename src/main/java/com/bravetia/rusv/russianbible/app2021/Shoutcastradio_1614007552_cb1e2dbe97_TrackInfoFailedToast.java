/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info text, so a
 * failed lookup ends with a visible message.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007552_cb1e2dbe97_TrackInfoFailedToast implements Runnable {
	
	Shoutcastradio_1614007552_cb1e2dbe97_TrackInfoFailedToast(
	 final Shoutcastradio_1614007552_cb1e2dbe97 outer) {
		this.outer = outer;
	}
	
	final Shoutcastradio_1614007552_cb1e2dbe97 outer;

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.
		 makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).
		  show();
	}
	
}
