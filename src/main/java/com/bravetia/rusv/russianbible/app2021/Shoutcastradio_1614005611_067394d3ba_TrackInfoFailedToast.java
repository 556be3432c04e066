/*
 * Runnable that reports a failed track-info lookup by removing the outer activity's managed dialog
 * 3, so it is rebuilt on its next showDialog, then showing a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005611_067394d3ba_TrackInfoFailedToast implements Runnable
{
	final Shoutcastradio_1614005611_067394d3ba outer;

	Shoutcastradio_1614005611_067394d3ba_TrackInfoFailedToast(Shoutcastradio_1614005611_067394d3ba outer)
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
