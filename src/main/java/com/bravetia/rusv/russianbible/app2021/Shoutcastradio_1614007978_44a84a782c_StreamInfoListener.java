package com.bravetia.rusv.russianbible.app2021;

/**
 * Forwards stream info for one audio item to Shoutcastradio_1614007978_44a84a782c and keeps the html sent with some
 * playback errors.
 */
final class Shoutcastradio_1614007978_44a84a782c_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c this$0;

    Shoutcastradio_1614007978_44a84a782c_StreamInfoListener(Shoutcastradio_1614007978_44a84a782c shoutcastradio, AudioItem audioitem)
    {
        this$0 = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo)
    {
        Shoutcastradio_1614007978_44a84a782c.access$3000(this$0, audioItem, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int eType)
    {
        // only these error types keep the returned html
        switch (eType) {
            case -3:
                this$0.lastBadHtml = html;
                break;
            case -1:
                this$0.lastBadHtml = html;
                break;
        }
    }

    private final AudioItem audioItem;

}
