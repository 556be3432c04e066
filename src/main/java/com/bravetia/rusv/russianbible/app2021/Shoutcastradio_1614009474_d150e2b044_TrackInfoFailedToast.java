/*
 * Runnable that removes dialog 3 from the owner and shows a long toast with the
 * unable-to-get-track-info string, using the owner as context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614009474_d150e2b044_TrackInfoFailedToast implements Runnable {
   final Shoutcastradio_1614009474_d150e2b044 owner;

   Shoutcastradio_1614009474_d150e2b044_TrackInfoFailedToast(final Shoutcastradio_1614009474_d150e2b044 owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
