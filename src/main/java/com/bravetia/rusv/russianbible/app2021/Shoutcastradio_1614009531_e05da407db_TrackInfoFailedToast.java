/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable-to-get-track-info string, using the activity as context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009531_e05da407db_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614009531_e05da407db activity;

    Shoutcastradio_1614009531_e05da407db_TrackInfoFailedToast(final Shoutcastradio_1614009531_e05da407db player) {
        activity = player;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
