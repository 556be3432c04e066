/*
 * Runnable that discards the activity's dialog 3 and then shows a long toast with the
 * unable_to_get_track_info message; because the dialog is removed rather than dismissed, showing
 * it again rebuilds it.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005928_8284824808_TrackInfoFailedToast implements Runnable {
	Shoutcastradio_1614005928_8284824808_TrackInfoFailedToast( Shoutcastradio_1614005928_8284824808 activity ) {
		this.activity = activity;
	}

	private final Shoutcastradio_1614005928_8284824808 activity;

	@Override
	public final void run() {
						activity.removeDialog( 3 );
			            Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
					}
}
