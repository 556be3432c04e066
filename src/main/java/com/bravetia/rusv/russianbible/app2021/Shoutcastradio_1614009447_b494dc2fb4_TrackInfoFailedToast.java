/*
 * Runnable that removes dialog 3 from the owner and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009447_b494dc2fb4_TrackInfoFailedToast
implements Runnable
{
	final Shoutcastradio_1614009447_b494dc2fb4 owner;

	Shoutcastradio_1614009447_b494dc2fb4_TrackInfoFailedToast(Shoutcastradio_1614009447_b494dc2fb4 activity)
	{
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
