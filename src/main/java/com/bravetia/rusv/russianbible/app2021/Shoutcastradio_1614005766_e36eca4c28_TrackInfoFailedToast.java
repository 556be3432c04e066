package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Failure path of a track info lookup. Dialog 3 is removed and a long toast says the track info
 * could not be obtained.
 */
final class Shoutcastradio_1614005766_e36eca4c28_TrackInfoFailedToast
	implements Runnable
{

	Shoutcastradio_1614005766_e36eca4c28_TrackInfoFailedToast(
		Shoutcastradio_1614005766_e36eca4c28 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// The progress dialog is removed first so the failure
		// message is not hidden behind it.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1614005766_e36eca4c28 activity;
}
