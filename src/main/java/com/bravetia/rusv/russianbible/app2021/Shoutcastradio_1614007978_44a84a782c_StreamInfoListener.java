package com.bravetia.rusv.russianbible.app2021;

/**
 * Forwards stream info for one audio item to Shoutcastradio_1614007978_44a84a782c and keeps the html sent with some
 * playback errors.
 */
final class Shoutcastradio_1614007978_44a84a782c_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c activity;

    Shoutcastradio_1614007978_44a84a782c_StreamInfoListener(Shoutcastradio_1614007978_44a84a782c shoutcastradio, AudioItem audioitem)
    {
        activity = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo)
    {
        // The item captured at construction is passed on, so the result is shown for the item that
        // was asked about.
        Shoutcastradio_1614007978_44a84a782c.showStreamInfo(activity, audioItem, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code)
    {
        // only these error types keep the returned html
        switch (code) {
            // Both codes store the same HTML. A later failure of either kind overwrites what an
            // earlier one left.
            case StreamInfoTask.ERROR_HTTP_STATUS:
                activity.lastBadHtml = html;
                break;
            case StreamInfoTask.ERROR_NOT_A_STATUS_PAGE:
                activity.lastBadHtml = html;
                break;
        }
    }

    private final AudioItem audioItem;

}
