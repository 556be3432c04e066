/*
 * Runnable for a failed track info lookup that closes dialog 3 and shows unable_to_get_track_info
 * as a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009608_5029897841_TrackInfoFailedToast implements java.lang.Runnable {

	final Shoutcastradio_1614009608_5029897841 activity;

	Shoutcastradio_1614009608_5029897841_TrackInfoFailedToast(Shoutcastradio_1614009608_5029897841 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		// The activity serves as the toast's Context, and Toast.makeText needs a thread with a
		// Looper.
		Toast.makeText(activity,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
