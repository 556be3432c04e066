/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the activity as the Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009915_1c74409b50_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614009915_1c74409b50 activity;

    Shoutcastradio_1614009915_1c74409b50_TrackInfoFailedToast(final Shoutcastradio_1614009915_1c74409b50 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
