/*
 * Runnable for a failed track info lookup: it removes dialog 3 and shows unable_to_get_track_info
 * as a long toast, with the activity as the Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009742_a1b6463637_TrackInfoFailedToast implements Runnable
{
	final Shoutcastradio_1614009742_a1b6463637 activity;
	
	Shoutcastradio_1614009742_a1b6463637_TrackInfoFailedToast(Shoutcastradio_1614009742_a1b6463637 activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public final void run()
	{
		activity.removeDialog(3); // wait-for-track-info dialog
		Toast.makeText(activity,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG)
		.show();
	}
}
