/*
 * Runnable for a failed track info lookup: removes dialog 3, then shows the
 * unable_to_get_track_info string as a long toast with the activity as context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614007806_c8e3a2a4b2 activity;

    Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoFailedToast(final Shoutcastradio_1614007806_c8e3a2a4b2 activity) { this.activity = activity; }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
