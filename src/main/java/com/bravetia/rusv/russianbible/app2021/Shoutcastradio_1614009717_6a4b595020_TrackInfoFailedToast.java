/*
 * Runnable run when track info cannot be retrieved: it removes dialog 3 from the activity and
 * shows unable_to_get_track_info as a long toast.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
 * Error runnable for when track information cannot be retrieved
 */
final class Shoutcastradio_1614009717_6a4b595020_TrackInfoFailedToast implements Runnable {

    final Shoutcastradio_1614009717_6a4b595020 activity;

    Shoutcastradio_1614009717_6a4b595020_TrackInfoFailedToast(Shoutcastradio_1614009717_6a4b595020 anActivity) {
        this.activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so this belongs on the UI thread.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }

}
