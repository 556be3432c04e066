/*
 * PlaybackListener for a StreamInfoTask that belongs to one audio item. onInfoReceived passes the
 * outer activity, the item and the result to the static showStreamInfo. onError stores the html in
 * outer.lastBadHtml for the HTTP-status and not-a-status-page codes and ignores all other codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008144_caaefe9afe_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614008144_caaefe9afe outer;
    final AudioItem item;

    Shoutcastradio_1614008144_caaefe9afe_StreamInfoListener(Shoutcastradio_1614008144_caaefe9afe shoutcastradio_1614008144_caaefe9afe, AudioItem audioItem) {
        this.outer = shoutcastradio_1614008144_caaefe9afe;
        this.item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614008144_caaefe9afe.showStreamInfo(this.outer, this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.outer.lastBadHtml = html;
        }
    }
}
