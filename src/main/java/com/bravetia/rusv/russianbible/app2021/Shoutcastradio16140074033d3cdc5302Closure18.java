package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Runs when track info cannot be fetched. It removes dialog 3 and shows a long toast in its place.
 */
final class Shoutcastradio16140074033d3cdc5302Closure18
    implements Runnable
{
    final Shoutcastradio_1614007403_3d3cdc5302 outer;

    Shoutcastradio16140074033d3cdc5302Closure18(Shoutcastradio_1614007403_3d3cdc5302 shoutcastradio)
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
