package com.bravetia.rusv.russianbible.app2021;

/**
 * Forwards stream info for one audio item to ShoutcastRadio and keeps the html sent with some
 * playback errors.
 */
final class Shoutcastradio161400797844a84a782cClosure15 implements StreamInfoTask.PlaybackListener {

    final /* synthetic */ ShoutcastRadio this$0;

    Shoutcastradio161400797844a84a782cClosure15(ShoutcastRadio shoutcastradio, AudioItem audioitem)
    {
        this$0 = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onShoutcastInfo(ShoutcastInfo shoutcastInfo)
    {
        ShoutcastRadio.access$3000(this$0, audioItem, shoutcastInfo);
    }

    @Override
    public final void onPlaybackError(String html, int eType)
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
