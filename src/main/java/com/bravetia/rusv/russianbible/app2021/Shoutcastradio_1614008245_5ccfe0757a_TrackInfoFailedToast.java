/*
 * Holds only the activity. run() calls removeDialog(3) before it shows a long toast with the
 * unable_to_get_track_info string, so the toast appears after the dialog is gone.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Closes the searching dialog and shows an error toast.
 */
final class Shoutcastradio_1614008245_5ccfe0757a_TrackInfoFailedToast implements Runnable {
	final Shoutcastradio_1614008245_5ccfe0757a activity;

	Shoutcastradio_1614008245_5ccfe0757a_TrackInfoFailedToast(Shoutcastradio_1614008245_5ccfe0757a activity2) {
		activity=activity2;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
