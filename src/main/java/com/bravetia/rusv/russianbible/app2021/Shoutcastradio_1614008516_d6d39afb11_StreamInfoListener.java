/*
 * Listener that routes a StreamInfoTask's outcome for one AudioItem back to its activity. A result
 * goes to the static showStreamInfo with the captured item, while an error is stored only for two
 * specific codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008516_d6d39afb11_StreamInfoListener implements StreamInfoTask.PlaybackListener
{
    final Shoutcastradio_1614008516_d6d39afb11 activity;
    final AudioItem item;

    Shoutcastradio_1614008516_d6d39afb11_StreamInfoListener(Shoutcastradio_1614008516_d6d39afb11 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info)
    {
        Shoutcastradio_1614008516_d6d39afb11.showStreamInfo(activity, this.item, info);
    }

    @Override
    public final void onError(String html, int code)
    {
        // Any other code is ignored, so lastHtml keeps its earlier value.
        if ((code == StreamInfoTask.ERROR_HTTP_STATUS) || (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE))
            activity.lastHtml = html;
    }
}
