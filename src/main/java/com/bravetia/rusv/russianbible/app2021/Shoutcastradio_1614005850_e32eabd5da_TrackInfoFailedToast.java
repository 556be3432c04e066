/*
 * Runnable that discards the activity's dialog 3 and then shows a long toast with the
 * unable_to_get_track_info message on that activity.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005850_e32eabd5da_TrackInfoFailedToast implements Runnable {
	final Shoutcastradio_1614005850_e32eabd5da activity;

	Shoutcastradio_1614005850_e32eabd5da_TrackInfoFailedToast(final Shoutcastradio_1614005850_e32eabd5da activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
