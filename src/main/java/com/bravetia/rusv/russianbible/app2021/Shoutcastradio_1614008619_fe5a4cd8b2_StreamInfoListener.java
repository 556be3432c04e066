/*
 * Relays a StreamInfoTask's result for one AudioItem to its activity. Shoutcast info goes to the
 * static showStreamInfo with the stored item, and on error the HTML is kept in lastBad7Html only
 * for two codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008619_fe5a4cd8b2_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614008619_fe5a4cd8b2 activity;
    final AudioItem item;

    Shoutcastradio_1614008619_fe5a4cd8b2_StreamInfoListener(Shoutcastradio_1614008619_fe5a4cd8b2 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo)
    {
        Shoutcastradio_1614008619_fe5a4cd8b2.showStreamInfo(activity, item, shoutcastInfo);
    }

    /**
     * Any other code returns without touching the activity.
     */
    @Override
    public final void onError(String html, int code)
    {
        // Only the error codes -3 and -1 keep the returned body
        if(code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
            activity.lastBad7Html = html;
    }
}
