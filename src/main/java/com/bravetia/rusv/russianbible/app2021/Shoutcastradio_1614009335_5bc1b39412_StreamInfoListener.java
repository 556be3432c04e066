/*
 * Listener for StreamInfoTask that passes received stream info, with the item it was built for, to
 * the activity's static showStreamInfo. Errors open nothing, and only the two codes below keep the
 * returned HTML on the activity.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009335_5bc1b39412_StreamInfoListener
implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009335_5bc1b39412 outer;
    final AudioItem item;

    Shoutcastradio_1614009335_5bc1b39412_StreamInfoListener(Shoutcastradio_1614009335_5bc1b39412 shoutcastradio, AudioItem audioItem) {
        this.outer = shoutcastradio;
        this.item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614009335_5bc1b39412.showStreamInfo(this.outer, this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Any other error code is dropped, and lastBadHtml keeps its earlier value.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.outer.lastBadHtml = html;
        }
    }
}
