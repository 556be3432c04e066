/*
 * Runnable that reports a failed track-info lookup. It first closes the activity's dialog with id
 * 3, then shows a long toast built from the unable_to_get_track_info string resource, using the
 * activity as the Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008557_42c173d89a_TrackInfoFailedToast
        implements Runnable
{
    final Shoutcastradio_1614008557_42c173d89a activity;

    Shoutcastradio_1614008557_42c173d89a_TrackInfoFailedToast(Shoutcastradio_1614008557_42c173d89a shoutcastradio_1614008557_42c173d89a)
    {
            activity = shoutcastradio_1614008557_42c173d89a;
    }

    @Override
    public final void run()
    {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info,
                    Toast.LENGTH_LONG).show();
    }
}
