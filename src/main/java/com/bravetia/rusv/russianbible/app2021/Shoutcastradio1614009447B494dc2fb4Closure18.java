package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio1614009447B494dc2fb4Closure18
implements Runnable
{
	final Shoutcastradio_1614009447_b494dc2fb4 owner;

	Shoutcastradio1614009447B494dc2fb4Closure18(Shoutcastradio_1614009447_b494dc2fb4 activity)
	{
		owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
