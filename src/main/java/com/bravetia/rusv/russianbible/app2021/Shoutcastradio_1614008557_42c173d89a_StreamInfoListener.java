/*
 * Holds an activity and an AudioItem so a StreamInfoTask can report back. Received Shoutcast info
 * is forwarded to the activity's static showStreamInfo along with the item, and an error only
 * touches the activity when its code matches one of two constants.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008557_42c173d89a_StreamInfoListener
        implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614008557_42c173d89a activity;
    final AudioItem item;

    Shoutcastradio_1614008557_42c173d89a_StreamInfoListener(Shoutcastradio_1614008557_42c173d89a shoutcastradio_1614008557_42c173d89a,
                                            AudioItem audioItem)
    {
            activity = shoutcastradio_1614008557_42c173d89a;
            item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastinfo)
    {
            Shoutcastradio_1614008557_42c173d89a.showStreamInfo(activity, item, shoutcastinfo);
    }

    @Override
    public final void onError(String html, int code)
    {
            // For any other code nothing is recorded, so lastBadHtml keeps its earlier value.
            if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
                activity.lastBadHtml = html;
            }
    }
}
