/*
 * Runnable that removes the activity's dialog 3 and then shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005437_f61545858d_TrackInfoFailedToast implements Runnable
{
    final Shoutcastradio_1614005437_f61545858d activity;
    
    Shoutcastradio_1614005437_f61545858d_TrackInfoFailedToast(final Shoutcastradio_1614005437_f61545858d activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
