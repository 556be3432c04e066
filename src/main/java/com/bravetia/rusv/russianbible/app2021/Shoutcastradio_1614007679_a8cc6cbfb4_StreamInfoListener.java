/*
 * Reports a stream info lookup for one item to its radio activity: received info goes to
 * showStreamInfo, and page text from two error codes is kept in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007679_a8cc6cbfb4_StreamInfoListener implements
StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614007679_a8cc6cbfb4 outer;
    final AudioItem item;

    Shoutcastradio_1614007679_a8cc6cbfb4_StreamInfoListener(Shoutcastradio_1614007679_a8cc6cbfb4 activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        Shoutcastradio_1614007679_a8cc6cbfb4.showStreamInfo(this.outer, this.item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Every other error code returns without any effect.
        if ((code == StreamInfoTask.ERROR_HTTP_STATUS) || (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)) {
            this.outer.lastBadHtml = html;
        }
    }
}
