/*
 * Runnable for a failed track-info lookup that removes the owner's dialog 3 and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008021_6f9bac2e79_TrackInfoFailedToast implements Runnable
{
	final Shoutcastradio_1614008021_6f9bac2e79 owner;
	
	Shoutcastradio_1614008021_6f9bac2e79_TrackInfoFailedToast(Shoutcastradio_1614008021_6f9bac2e79 owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
