package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/**
* Task for notifying the user that track info could not be retrieved.
*/
final class Shoutcastradio1614008451D9edebe6c7Closure18 implements Runnable {
/** The main activity. */
final Shoutcastradio_1614008451_d9edebe6c7 activity;

/**
 * Construct the task.
 *
 * @param activity  The activity in context.
 */
Shoutcastradio1614008451D9edebe6c7Closure18(final Shoutcastradio_1614008451_d9edebe6c7 activity) {
this.activity = activity;
}

/**
 * {@inheritDoc}
 */
@Override
public final void run() {
// Dialog 3 is dismissed first so the toast is not shown behind it.
activity.removeDialog(3);
Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
