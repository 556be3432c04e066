package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Shoutcastradio1614005611067394d3baClosure18 implements Runnable
{
	final TrackListActivity outer;

	Shoutcastradio1614005611067394d3baClosure18(TrackListActivity outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
