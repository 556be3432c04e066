/*
 * Runnable that reports a failed track-info lookup: it removes dialog 3 on the owning activity,
 * which also serves as the Toast context, then shows a long error toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008274_def86f3db6_TrackInfoFailedToast implements Runnable {

	Shoutcastradio_1614008274_def86f3db6_TrackInfoFailedToast(Shoutcastradio_1614008274_def86f3db6 shoutcastradio_1614008274_def86f3db) {
		outer = shoutcastradio_1614008274_def86f3db;
	}

	final Shoutcastradio_1614008274_def86f3db6 outer;

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
