/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the activity as the toast's Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009865_f459b1388b_TrackInfoFailedToast
    implements Runnable
{

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the toast.
        activity.removeDialog(3);
        // LENGTH_LONG keeps the message on screen longer than LENGTH_SHORT.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1614009865_f459b1388b activity;

    Shoutcastradio_1614009865_f459b1388b_TrackInfoFailedToast(Shoutcastradio_1614009865_f459b1388b activity)
    {
        this.activity = activity;
    }
}
