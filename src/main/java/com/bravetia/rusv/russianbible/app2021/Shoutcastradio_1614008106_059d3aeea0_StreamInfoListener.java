/*
 * Listener passed to a StreamInfoTask for one item. Successful results go, with the item, to the
 * activity's static showStreamInfo. Errors are ignored except the HTTP-status and
 * not-a-status-page codes, whose html is stored in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008106_059d3aeea0_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614008106_059d3aeea0 activity;
    final AudioItem item;

    Shoutcastradio_1614008106_059d3aeea0_StreamInfoListener(Shoutcastradio_1614008106_059d3aeea0 activity,
                       AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived (ShoutcastInfo info)
    {
        Shoutcastradio_1614008106_059d3aeea0.showStreamInfo (activity, item, info);
    }

    @Override
    public final void onError (String html, int code)
    {
        if ((code == StreamInfoTask.ERROR_HTTP_STATUS) || (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)) {
            activity.lastBadHtml = html;
        }
    }
}
