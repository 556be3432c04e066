/*
 * Runnable that, when run, removes dialog 3 from the owning activity and shows a long toast with
 * the unable-to-get-track-info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009305_014bc96318_TrackInfoFailedToast implements Runnable
{
	final	Shoutcastradio_1614009305_014bc96318	activity;
	Shoutcastradio_1614009305_014bc96318_TrackInfoFailedToast(Shoutcastradio_1614009305_014bc96318 activity) {
		this.activity = activity;
	}
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
