/*
 * Runnable that ends a failed track-info lookup: it removes managed dialog 3 from the activity and
 * shows the unable_to_get_track_info message as a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007978_44a84a782c_TrackInfoFailedToast implements Runnable{

    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c activity;

    Shoutcastradio_1614007978_44a84a782c_TrackInfoFailedToast(Shoutcastradio_1614007978_44a84a782c shoutcastradio)
    {
        activity = shoutcastradio;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
