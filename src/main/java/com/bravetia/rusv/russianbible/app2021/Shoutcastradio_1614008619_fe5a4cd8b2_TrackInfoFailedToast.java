/*
 * Runnable that closes dialog id 3 on the activity and then shows a long toast from the
 * unable_to_get_track_info resource, using the activity as the Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoFailedToast implements Runnable
{
    final Shoutcastradio_1614008619_fe5a4cd8b2 activity;

    Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoFailedToast(Shoutcastradio_1614008619_fe5a4cd8b2 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
