/*
 * Runnable that, when run, removes the progress dialog 3 and shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoFailedToast implements Runnable {
	private final Shoutcastradio_1614007436_bd6f8f35a6 activity;

	Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoFailedToast(Shoutcastradio_1614007436_bd6f8f35a6 parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
