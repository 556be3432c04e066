/*
 * Forwards a stream info lookup for one item to its radio activity: a result goes to
 * showStreamInfo, and on two error codes the returned page text is stored in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007584_47bc249558_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614007584_47bc249558 owner;
    final AudioItem item;

    Shoutcastradio_1614007584_47bc249558_StreamInfoListener(Shoutcastradio_1614007584_47bc249558 shoutcastradio_1614007584_47bc, AudioItem audioitem) {
        owner = shoutcastradio_1614007584_47bc;
        item = audioitem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastinfo) {
        Shoutcastradio_1614007584_47bc249558.showStreamInfo(owner, item, shoutcastinfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Any other error code is dropped without changing lastBadHtml or calling into the
        // activity.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            owner.lastBadHtml = html;
        }
    }
}
