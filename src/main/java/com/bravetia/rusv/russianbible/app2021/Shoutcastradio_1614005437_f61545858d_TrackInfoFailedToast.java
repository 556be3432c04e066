package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info could not be fetched.
 */
final class Shoutcastradio_1614005437_f61545858d_TrackInfoFailedToast implements Runnable
{
    final Shoutcastradio_1614005437_f61545858d this$0;
    
    Shoutcastradio_1614005437_f61545858d_TrackInfoFailedToast(final Shoutcastradio_1614005437_f61545858d this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
