/*
 * Ties a StreamInfoTask to one activity and AudioItem. onInfoReceived passes the Shoutcast info
 * with the stored item to the activity's static showStreamInfo, while onError records the HTML
 * only for two error codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008587_39e5c35817_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614008587_39e5c35817 activity;
    final AudioItem audioItem;

    Shoutcastradio_1614008587_39e5c35817_StreamInfoListener( Shoutcastradio_1614008587_39e5c35817 activity, AudioItem audioItem )
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onInfoReceived( ShoutcastInfo _ShoutcastInfo )
    {
        Shoutcastradio_1614008587_39e5c35817.showStreamInfo( this.activity, this.audioItem, _ShoutcastInfo );
    }

    @Override
    public final void onError( String html, int code )
    {
        // Other codes are dropped without changing lastBadHtml.
        if( code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE )
        {
            this.activity.lastBadHtml = html;
        }
    }
}
