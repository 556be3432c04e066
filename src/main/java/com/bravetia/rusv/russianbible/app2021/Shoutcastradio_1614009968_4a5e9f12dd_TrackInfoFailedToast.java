/*
 * Runnable that removes dialog 3 and then shows the unable_to_get_track_info string as a long
 * toast in the activity's Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoFailedToast
implements Runnable
{
	final Shoutcastradio_1614009968_4a5e9f12dd activity;
	
	Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoFailedToast(Shoutcastradio_1614009968_4a5e9f12dd activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
