/*
 * Forwards a stream status lookup's result for one audio item to the owning screen. Info goes to
 * the static showStreamInfo with the bound item, while error text is stored only for two error
 * codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007403_3d3cdc5302_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614007403_3d3cdc5302 outer;
    final AudioItem item;

    Shoutcastradio_1614007403_3d3cdc5302_StreamInfoListener(Shoutcastradio_1614007403_3d3cdc5302 shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info)
    {
        Shoutcastradio_1614007403_3d3cdc5302.showStreamInfo(outer, item, info);
    }

    @Override
    public final void onError(String html, int code)
    {
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
        {
            // Each matching error replaces the previous lastBadHtml, and other codes leave it
            // unchanged.
            outer.lastBadHtml = html;
        }
    }
}
