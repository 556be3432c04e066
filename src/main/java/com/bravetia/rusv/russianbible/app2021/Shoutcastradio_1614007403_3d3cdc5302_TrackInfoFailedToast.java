/*
 * Runnable for a track-info lookup that yielded nothing: it removes dialog 3 from the owner and
 * then shows a long toast with the unable_to_get_track_info string.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614007403_3d3cdc5302_TrackInfoFailedToast
    implements Runnable
{
    final Shoutcastradio_1614007403_3d3cdc5302 outer;

    Shoutcastradio_1614007403_3d3cdc5302_TrackInfoFailedToast(Shoutcastradio_1614007403_3d3cdc5302 shoutcastradio)
    {
        outer = shoutcastradio;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
