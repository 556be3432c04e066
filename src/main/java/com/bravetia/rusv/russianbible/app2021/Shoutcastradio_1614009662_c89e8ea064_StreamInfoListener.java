/*
 * Listens for a StreamInfoTask result on behalf of one audio item: info is passed with the item to
 * the static showStreamInfo, and HTML from two error codes is stored on the outer activity.
 */
package com.bravetia.rusv.russianbible.app2021;

final class  Shoutcastradio_1614009662_c89e8ea064_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009662_c89e8ea064 outer;
    final AudioItem item;

    Shoutcastradio_1614009662_c89e8ea064_StreamInfoListener(Shoutcastradio_1614009662_c89e8ea064 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        Shoutcastradio_1614009662_c89e8ea064.showStreamInfo(this.outer, this.item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Any other code is ignored.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.outer.lastBadHtml = html;
        }
    }
}
