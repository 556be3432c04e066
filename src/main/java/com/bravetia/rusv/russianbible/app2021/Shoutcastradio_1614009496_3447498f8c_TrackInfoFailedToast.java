/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009496_3447498f8c_TrackInfoFailedToast implements Runnable {

	final Shoutcastradio_1614009496_3447498f8c activity;

	Shoutcastradio_1614009496_3447498f8c_TrackInfoFailedToast(Shoutcastradio_1614009496_3447498f8c shoutcastradio) {

		activity = shoutcastradio;

	}

	@Override
	public final void run() {

		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}

}
