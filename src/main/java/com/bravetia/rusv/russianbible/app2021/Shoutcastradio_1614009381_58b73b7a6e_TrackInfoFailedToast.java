/*
 * Runnable that removes dialog 3 from the owner and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009381_58b73b7a6e_TrackInfoFailedToast implements Runnable {

	final Shoutcastradio_1614009381_58b73b7a6e owner;

	Shoutcastradio_1614009381_58b73b7a6e_TrackInfoFailedToast(final Shoutcastradio_1614009381_58b73b7a6e owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// The owner activity is the toast's context.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
