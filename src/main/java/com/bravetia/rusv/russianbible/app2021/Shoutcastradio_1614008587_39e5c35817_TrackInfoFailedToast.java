/*
 * Runnable that reports a failed track-info lookup to the user. It closes dialog id 3 on the
 * activity and shows a long toast from the unable_to_get_track_info string resource, with the
 * activity as the Context.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.widget.Toast;

final class Shoutcastradio_1614008587_39e5c35817_TrackInfoFailedToast implements Runnable {
    final Shoutcastradio_1614008587_39e5c35817 activity;

    Shoutcastradio_1614008587_39e5c35817_TrackInfoFailedToast( Shoutcastradio_1614008587_39e5c35817 activity )
    {
        this.activity = activity;
    }

    @Override
    public final void run( )
    {
        this.activity.removeDialog( 3 );
        // Dialog 3 is removed before the toast.
        Toast.makeText( this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show( );
    }
}
