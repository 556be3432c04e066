package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Shoutcastradio_1614009584_7134a4c47b_TrackInfoFailedToast implements Runnable {

	private final Shoutcastradio_1614009584_7134a4c47b activity;

	/**
	 * Instantiates a new toast runnable.
	 *
	 * @param activity the activity that shows the message
	 */
	Shoutcastradio_1614009584_7134a4c47b_TrackInfoFailedToast(Shoutcastradio_1614009584_7134a4c47b activity) {
		this.activity = activity;
	}

	/**
	 * Takes no cause, so every failure shows the same string resource.
	 */
	@Override
	public final void run() {
		// Closes dialog 3 before the toast so that it does not stay open after the failure.
		activity.removeDialog(3);
		// LENGTH_LONG keeps the failure message on screen longer than LENGTH_SHORT would.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
