package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614005733_587d255413_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614005733_587d255413 this$0;

    Shoutcastradio_1614005733_587d255413_TrackInfoFailedToast(Shoutcastradio_1614005733_587d255413 ref) {
        this$0 = ref;
    }

    @Override
    public final void run() {
        // The dialog is dismissed first, then a long toast reports the failure; no track-info
        // dialog is shown.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
