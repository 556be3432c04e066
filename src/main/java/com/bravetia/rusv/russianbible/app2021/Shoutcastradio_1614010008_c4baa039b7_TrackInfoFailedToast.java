/*
 * Runnable run when a track-info lookup fails: it closes dialog 3 and shows a long toast saying
 * the info could not be fetched.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614010008_c4baa039b7_TrackInfoFailedToast implements Runnable
{
	final Shoutcastradio_1614010008_c4baa039b7 activity;

	Shoutcastradio_1614010008_c4baa039b7_TrackInfoFailedToast(final Shoutcastradio_1614010008_c4baa039b7 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Removed first so the toast is not shown over a waiting dialog.
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
