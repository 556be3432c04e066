/*
 * Runnable posted when a track-info lookup fails. It closes dialog id 3 on the activity and shows
 * a long toast from the unable_to_get_track_info resource, with the activity as the Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

/** Reports that the track info could not be fetched. */
final class Shoutcastradio_1614008646_085247156c_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614008646_085247156c activity;

    Shoutcastradio_1614008646_085247156c_TrackInfoFailedToast (Shoutcastradio_1614008646_085247156c activity) {
      this.activity = activity;
    }

    @Override
    public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
  }
