package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
* Task for notifying the user that track info could not be retrieved.
*/
final class Shoutcastradio_1614008451_d9edebe6c7_TrackInfoFailedToast implements Runnable {
/** The main activity. */
final Shoutcastradio_1614008451_d9edebe6c7 activity;

/**
 * Construct the task.
 *
 * @param activity  The activity in context.
 */
Shoutcastradio_1614008451_d9edebe6c7_TrackInfoFailedToast(final Shoutcastradio_1614008451_d9edebe6c7 activity) {
this.activity = activity;
}

/**
 * {@inheritDoc}
 */
@Override
public final void run() {
// Dialog 3 is dismissed first so the toast is not shown behind it.
activity.removeDialog(3);
// No info fields are touched and dialog 2 is not opened on this path.
Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
