/*
 * Runnable that ends a failed track-info lookup: it removes managed dialog 3, discarding its
 * cached instance, then shows a long toast with the failure message.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005733_587d255413_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614005733_587d255413 activity;

    Shoutcastradio_1614005733_587d255413_TrackInfoFailedToast(Shoutcastradio_1614005733_587d255413 ref) {
        activity = ref;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
