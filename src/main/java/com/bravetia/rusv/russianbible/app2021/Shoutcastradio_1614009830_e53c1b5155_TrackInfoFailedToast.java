/*
 * Runnable that removes dialog 3 and then shows the unable_to_get_track_info string in a long
 * toast, with the activity as Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009830_e53c1b5155_TrackInfoFailedToast implements Runnable {
	final Shoutcastradio_1614009830_e53c1b5155 activity;

	Shoutcastradio_1614009830_e53c1b5155_TrackInfoFailedToast(Shoutcastradio_1614009830_e53c1b5155 owner) {
		activity = owner;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
