/*
 * Runnable used when track info cannot be retrieved: it removes the activity's dialog 3, then
 * shows the unable_to_get_track_info string in a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008106_059d3aeea0_TrackInfoFailedToast implements Runnable
{
    final Shoutcastradio_1614008106_059d3aeea0 activity;
    Shoutcastradio_1614008106_059d3aeea0_TrackInfoFailedToast(Shoutcastradio_1614008106_059d3aeea0 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run ()
    {
        activity.removeDialog (3);
        Toast.makeText (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
    }
}
