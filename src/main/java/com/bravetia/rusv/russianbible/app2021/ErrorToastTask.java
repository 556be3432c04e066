/*
 * Runnable that removes dialog 3 from the given activity and then shows a long toast with the
 * unable-to-get-track-info string resource.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class ErrorToastTask implements Runnable
{
    final Shoutcastradio_1614008359_10bcd637bd activity;
    
    ErrorToastTask(final Shoutcastradio_1614008359_10bcd637bd activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
