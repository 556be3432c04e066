package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio1614005850E32eabd5daClosure18 implements Runnable {
	final Shoutcastradio_1614005850_e32eabd5da activity;

	Shoutcastradio1614005850E32eabd5daClosure18(final Shoutcastradio_1614005850_e32eabd5da activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
